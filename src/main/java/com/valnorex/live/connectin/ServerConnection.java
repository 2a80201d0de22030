/*
 * Sends HTTP requests through one shared Volley queue and turns each JSON reply into a model
 * object with Gson. A caller builds a Request, and retriveItem hands it to retriveItemInternal,
 * which wraps it in RequestImpl, queues it and parses the string reply. On error code 101,
 * retriveItem first renews the token through AuthenticationManager and then sends the same request
 * once more. login and refreshToken build their own POST requests and go straight to
 * retriveItemInternal. RequestImpl maps the Request's type, headers, form params and optional JSON
 * body onto Volley's StringRequest, and adds the stored token as Authorization.
 */
package com.valnorex.live.connectin;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valnorex.live.AuthenticationManager;
import com.valnorex.live.Constants;
import com.valnorex.live.ValnorexBaseResponse;
import com.valnorex.live.connectin.requests.Request;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import timber.log.Timber;

public class ServerConnection {

    private static final Logger logger = LoggerFactory.getLogger(ServerConnection.class);

    /**
     * Created on the first getInstance call and then reused, so all callers share one request
     * queue.
     */
    private static ServerConnection sInstance;

    /**
     * Kept so that the callbacks and RequestImpl.getHeaders can reach AuthenticationManager long
     * after the call that created the instance.
     */
    private Context mContext;

    private RequestQueue mRequestQueue;

    /**
     * Double-checked locking creates the instance at most once; only the context passed on that
     * first call is used, and later contexts are ignored.
     */
    public static ServerConnection getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ServerConnection.class) {
                if (sInstance == null) {
                    sInstance = new ServerConnection(context);
                }
            }
        }
        return sInstance;
    }

    private ServerConnection(Context appContext) {
        // Holding the application context rather than the passed one keeps this process-wide
        // object from holding on to a short-lived Activity.
        mContext = appContext.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(appContext);
        mRequestQueue.start();
    }

    /**
     * Callback for one parsed result; retriveItemInternal passes null when the request fails or
     * the body cannot be parsed.
     */
    public interface ItemResponse<T> {
        void onResponse(T item);
    }

    public interface ListResponse<T> {
        void onResponse(List<T> object);
    }

    public <T extends ValnorexBaseResponse> void retriveItem(final Request request,
                                                          final Class<T> type,
                                                          final ItemResponse<T> listener) {
        // The wrapper sees every result first, so the caller only gets a 101 response back when
        // renewing the token fails.
        retriveItemInternal(request, type, new ItemResponse<T>() {
            @Override
            public void onResponse(T response) {
                // 101: token expired, renew it and retry once
                if (response != null && response.errorCode == 101) {
                    logger.debug("retrieveItem: {}", "ERROR_CODE_TOKEN_EXPIRED");
                    // Renewal is asynchronous, so the retry starts only once AuthenticationManager
                    // reports the outcome, and retriveItemInternal then reads the stored token
                    // afresh.
                    AuthenticationManager authManager = AuthenticationManager.getInstance(mContext);
                    authManager.retriveNewToken(new AuthenticationManager.OnSuccessListener() {
                        @Override
                        public void onSuccess(boolean isSuccess, String token) {
                            if (isSuccess) {
                                // The retry goes to retriveItemInternal, not retriveItem, so its
                                // result reaches the caller unchanged even if it is null or 101
                                // again; this caps renewal at one attempt per call.
                                retriveItemInternal(request, type, new ItemResponse<T>() {
                                    @Override
                                    public void onResponse(T item) {
                                        listener.onResponse(item);
                                    }
                                });
                            } else {
                                Timber.e("AUTH failure even after REFRESH TOKEN!!");
                                listener.onResponse(response); // Send failed response if auth fails
                            }
                        }
                    });
                } else {
                    // Covers success, other error codes and null, which retriveItemInternal gives
                    // on network or parse failure; none of these triggers a renewal.
                    listener.onResponse(response);
                }
            }
        });

    }

    /**
     * Sends the request and parses the body with Gson into type. On a Volley error, or a body that
     * is not JSON, the error is logged and the listener gets null. request must not be null,
     * because RequestImpl reads its type and URL in its constructor.
     */
    private <T extends ValnorexBaseResponse> void retriveItemInternal(final Request request,
                                                          final Class<T> type,
                                                          final ItemResponse<T> listener) {
        String token = AuthenticationManager.getInstance(mContext).getStoredToken();
        Timber.d("retriveInternal: Reqest : " + (request != null ? request.getUrl() : null));
        // One of the two listeners below reports the outcome, and each of them ends by calling
        // listener.
        RequestImpl requestTask =
                new RequestImpl(request,
                        token,
                        new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseBody) {
                        Timber.d("retriveItemInternal onResponse().. %d chars",
                                responseBody != null ? responseBody.length() : 0);
                        // Gson returns null for a null body, so listener can receive null here
                        // even without an exception.
                        Gson gson = new Gson();
                        T item = null;
                        try {
                            // Missing JSON fields stay at their defaults and unknown ones are
                            // ignored, so only bad syntax or a shape that does not fit type
                            // reaches the catch.
                            item = gson.fromJson(responseBody,type);
                        } catch (JsonSyntaxException e) {
                            logger.error("retriveItemInternal unreadable response : " + e);
                        }
                        // Volley delivers responses on the main thread by default, which lets
                        // callbacks such as HomeFragment's touch views directly.
                        listener.onResponse(item);
                    }
                },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                logger.error("retriveItemInternal onErrorResponse : " + error);
                                // Volley reports non-2xx statuses, timeouts and lost connections
                                // all as errors, so the body of a failed HTTP reply is never
                                // parsed.
                                listener.onResponse(null);
                            }
                });
        // The queue runs the request on its own threads, so this method returns before any
        // callback runs.
        mRequestQueue.add(requestTask);
    }

    public <T> void retriveList(String spreadSheetId, Class<T> type, ItemResponse<T> listener) {

    }

    public <T extends ValnorexBaseResponse> void login(String username, String pwd,Class<T> classType, ItemResponse<T> listener) {
        // Credentials go in as form params and no JSON body is set, so RequestImpl sends them
        // form-encoded in the POST body.
        Request loginRequest = new Request.RequestBuilder().
                addParams("logName", username).
                addParams("logPwd", pwd).
                setUrl(Constants.getLiveStreamServer() + "/stream/live/login").
                setType(Request.TYPE_POST).build();

        // Calls the internal method directly, so an error code 101 here is handed to the listener
        // without a token renewal.
        retriveItemInternal(loginRequest,classType,listener);
    }

    public <T extends ValnorexBaseResponse> void refreshToken(String oldToken,Class<T> classType,
                                                           ItemResponse<T> listener) {
        Timber.d("refreshToken()..");
        // No params or JSON body are added, so this POST goes out with no body.
        Request refreshTokenRequest = new Request.RequestBuilder().
                addHeader("Authorization", oldToken).
                setUrl(Constants.getLiveStreamServer() + "/stream/live/renew/token").
                setType(Request.TYPE_POST).build();

        // This also bypasses retriveItem, so a 101 from the renewal call cannot start another
        // renewal.
        retriveItemInternal(refreshTokenRequest,classType,listener);
    }

    /**
     * Implementation of request
     * To define url and headers
     * So that Http stack only deals these many features only
     */
    class RequestImpl extends StringRequest {

        /**
         * The adapter reads from this Request each time Volley asks for headers, params or body.
         */
        private Request mRequest;
        private String mToken;

        public RequestImpl(Request request,String token,Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
            // TYPE_POST maps to POST. Every other value, including TYPE_GET, maps to GET.
            super(request.getType() == Request.TYPE_POST ? Method.POST : Method.GET, request.getUrl(), listener,
                    errorListener);
            mRequest = request;
            mToken = token;

        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> superMap = super.getHeaders();
            Map<String, String> requestHeaders = mRequest.getHeaders();
            // Requests made by RequestBuilder always have a non-null header map, so for them this
            // branch is the one taken.
            if (requestHeaders != null) {
                if (superMap != null) {
                    // This writes into the Request's own map, so Volley's entries override
                    // same-named keys that the caller added, and the change stays on the Request.
                    requestHeaders.putAll(superMap);
                }
                AuthenticationManager authManager = AuthenticationManager.getInstance(mContext);
                String oldToken = authManager.getStoredToken();
                // Because it is put last, Authorization always ends up as the token stored at send
                // time, replacing any value from the request or from Volley.
                requestHeaders.put("Authorization", oldToken);

                return requestHeaders;
            }

            return superMap;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> superMap = super.getParams();
            // As with headers, the builder's map is never null, so the caller's params are
            // returned; StringRequest's base getBody form-encodes them only when no JSON body is
            // set.
            Map<String, String> requestParams = mRequest.getParams();
            if (requestParams != null) {
                if (superMap != null) {
                    requestParams.putAll(superMap);
                }

                return requestParams;
            }
            return superMap;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // A JSON body takes over the whole payload, and the form params are then not sent.
            JSONObject requestBody = mRequest.getBody();
            if (requestBody != null) {
                return requestBody.toString().getBytes();
            }
            return super.getBody();
        }

        /**
         * A JSON body is labelled as JSON; form params keep Volley's form-urlencoded type.
         */
        @Override
        public String getBodyContentType() {
            if (mRequest.getBody() != null) {
                return "application/json";
            }
            return super.getBodyContentType();
        }
    }
}
