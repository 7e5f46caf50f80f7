/*
 * Tokens here are 32 hex characters from a random UUID with the dashes removed, made on the
 * device, where the real service's tokens come from its servers.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push service's registration; no push server is behind it. The first call
 * makes a token and keeps it in the app's SharedPreferences, so later calls return the same one.
 */
public class XGPushConfig {

    public static String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
