/*
 * Keeps one process-wide instance, created by the first getInstance call and bound to the
 * application context of whatever context it was given. The token is read, saved and removed under
 * the "token" key, and writes are applied asynchronously.
 */
package com.priratra.chengziqipao.api.manager;

import android.content.Context;
import android.content.SharedPreferences;

/** The sign-in token, kept in the "user_token" prefs across starts. */
public final class TokenManager {
    private static TokenManager instance;
    private final SharedPreferences prefs;

    private TokenManager(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences("user_token", Context.MODE_PRIVATE);
    }

    public static synchronized TokenManager getInstance(Context context) {
        if (instance == null) {
            instance = new TokenManager(context);
        }
        return instance;
    }

    public String getToken() {
        // Null when no token was ever saved or after clearToken.
        return prefs.getString("token", null);
    }

    public void saveToken(String token) {
        prefs.edit().putString("token", token).apply();
    }

    public void clearToken() {
        prefs.edit().remove("token").apply();
    }
}
