/*
 * Answers each call at once on the caller's thread, so listeners have run before the call returns.
 * login needs setLoginListener first and hands out a fresh random token each time; pay logs its
 * arguments before answering.
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the channel SDK (sign-in and billing); no SDK or server runs behind it. Init
 * succeeds, login signs in a guest account, billing answers unpaid, and there is no SDK exit
 * screen. Only a test sets the other answers through the static fields. What reaches the SDK is
 * written to the log under TAG.
 */
public class SFOnlineHelper {

    public static final String TAG = "SFOnlineHelper";
    public static String initResult = "success";
    public static boolean paid = false;
    /** null: no SDK exit screen; else the answer of the SDK's exit screen. */
    public static Boolean sdkExit = null;

    private static SFOnlineLoginListener loginListener;

    public static void onCreate(Activity activity, SFOnlineInitListener listener) {
        listener.onResponse(initResult, "");
    }

    public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
        loginListener = listener;
    }

    public static void login(Activity activity, Object customParams) {
        String token = UUID.randomUUID().toString();
        loginListener.onLoginSuccess(new SFOnlineUser(1, "guest", "guest-1", "Guest", "standin", token), customParams);
    }

    public static void logout(Activity activity, Object customParams) {
        loginListener.onLogout(customParams);
    }

    public static void pay(Activity activity, int price, String itemName, int count, String cpOrderId,
                           String callBackUrl, SFOnlinePayResultListener listener) {
        Log.i(TAG, "pay " + price + " " + itemName + " " + count + " " + cpOrderId + " " + callBackUrl);
        if (paid) {
            listener.onOderNo(cpOrderId);
            listener.onSuccess(cpOrderId);
        } else {
            listener.onFailed("unpaid");
        }
    }

    public static void exit(Activity activity, SFOnlineExitListener listener) {
        if (sdkExit == null) {
            listener.onNoExiterProvide();
        } else {
            listener.onSDKExit(sdkExit);
        }
    }

    public static void setRoleData(Activity activity, String roleId, String roleName, String roleLevel,
                                   String zoneId, String zoneName) {
        Log.i(TAG, "setRoleData " + roleId + " " + roleName + " " + roleLevel + " " + zoneId + " " + zoneName);
    }

    public static void setData(Activity activity, String key, String value) {
        Log.i(TAG, "setData " + key + " " + value);
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }
}
