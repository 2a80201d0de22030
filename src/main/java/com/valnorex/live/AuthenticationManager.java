package com.valnorex.live;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnorex.live.connectin.ServerConnection;

import timber.log.Timber;

/**
 * Process-wide holder of the auth token. The token is kept in SharedPreferences, set by login and
 * replaced by a renewal.
 */
public class AuthenticationManager {

    private static final String PREFS_NAME = "valnorex_auth";
    private static final String KEY_TOKEN = "token";

    private static AuthenticationManager sInstance;

    private Context mContext;

    public interface OnSuccessListener {
        void onSuccess(boolean isSuccess, String token);
    }

    /**
     * Reply of the login and renewal calls: data is the new token.
     */
    public static class TokenResponse extends ValnorexBaseResponse {
        public String data;
    }

    public static synchronized AuthenticationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AuthenticationManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private AuthenticationManager(Context appContext) {
        mContext = appContext;
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null until a login has succeeded.
     */
    public String getStoredToken() {
        return getPrefs().getString(KEY_TOKEN, null);
    }

    private void storeToken(String token) {
        getPrefs().edit().putString(KEY_TOKEN, token).apply();
    }

    private static boolean hasToken(TokenResponse response) {
        return response != null && "success".equals(response.status) && response.data != null;
    }

    /**
     * Logs in and stores the token on success; the listener gets the reply either way.
     */
    public void login(String username, String password,
                      final ServerConnection.ItemResponse<TokenResponse> listener) {
        ServerConnection.getInstance(mContext).login(username, password, TokenResponse.class,
                new ServerConnection.ItemResponse<TokenResponse>() {
                    @Override
                    public void onResponse(TokenResponse response) {
                        if (hasToken(response)) {
                            storeToken(response.data);
                        }
                        listener.onResponse(response);
                    }
                });
    }

    /**
     * Renews the stored token; on success the new one is stored before the listener hears of it.
     */
    public void retriveNewToken(final OnSuccessListener listener) {
        ServerConnection.getInstance(mContext).refreshToken(getStoredToken(), TokenResponse.class,
                new ServerConnection.ItemResponse<TokenResponse>() {
                    @Override
                    public void onResponse(TokenResponse response) {
                        boolean isSuccess = hasToken(response);
                        Timber.d("retriveNewToken() success: %s", isSuccess);
                        if (isSuccess) {
                            storeToken(response.data);
                        }
                        listener.onSuccess(isSuccess, isSuccess ? response.data : null);
                    }
                });
    }
}
