/*
 * Holds one HTTP call's URL, method type, headers, form params and optional JSON body, filled in
 * through the nested RequestBuilder, which is the only way to create one. The builder edits a
 * single Request, and build hands back that same object after checking only that a URL was set.
 */
package com.valnorex.live.connectin.requests;

import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Request {

    public static final int TYPE_GET = 0;
    public static final int TYPE_POST = 1;
    private static final Logger logger = LoggerFactory.getLogger(Request.class);
    private String mUrl;

    /**
     * The getters return these live maps, and ServerConnection's RequestImpl writes Volley's
     * entries and the token into them.
     */
    private Map<String, String> mHeaders = new HashMap<>();

    private Map<String,String> mParams = new HashMap<>();

    /**
     * Stays null until addBody is called; once it is set, the request sends a JSON body instead of
     * form params.
     */
    @Nullable
    private JSONObject mBody;

    /**
     * Defaults to GET; ServerConnection treats any value other than TYPE_POST as GET.
     */
    int mRequestType = TYPE_GET;

    private Request() {

    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public JSONObject getBody() {
        return mBody;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getType() {
        return mRequestType;
    }

    @Override
    public String toString() {
        return "Url: " + mUrl + ", Header: " + mHeaders + ", Params: " + mParams + ", Body: " +
                mBody + ", Request Type: " + mRequestType;
    }

    public static class RequestBuilder {

        private Request mRequest;

        public RequestBuilder() {
            mRequest = new Request();
        }

        public RequestBuilder setUrl(String url) {
            mRequest.mUrl = url;
            return this;
        }

        public RequestBuilder setType(int requestType) {
            mRequest.mRequestType = requestType;
            return this;
        }

        public RequestBuilder addHeader(String key, String value) {
            mRequest.mHeaders.put(key, value);
            return this;
        }

        public RequestBuilder addParams(String key, String value) {
            mRequest.mParams.put(key, value);
            return this;
        }

        /**
         * A failed put is only logged and the builder carries on, so that key is missing from the
         * body.
         */
        public RequestBuilder addBody(String key, String value) {
            if (mRequest.mBody == null) {
                mRequest.mBody = new JSONObject();
            }
            try {
                mRequest.mBody.put(key, value);
            } catch (JSONException e) {
                logger.error("addHeader() Json put exception " + "{} , {}", key, value);
            }
            return this;
        }

        public Request build() {
            // Returns null when no URL was set, so callers must call setUrl before build.
            if (mRequest.mUrl == null) {
                logger.error("build() url not set");
                return null;
            }
            return mRequest;
        }


    }
}
