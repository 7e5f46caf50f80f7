/*
 * This stub extends View and drops sent messages after logging them, while Unity's UnityPlayer is
 * a FrameLayout that passes them to game objects.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Unity engine's player view; no engine runs behind it. Creating it makes the
 * activity the current one, and each message sent to Unity is written to the log under TAG.
 */
public class UnityPlayer extends View {

	public static final String TAG = "UnitySendMessage";
	public static Activity currentActivity;

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
	}

	public static void UnitySendMessage(String object, String method, String message) {
		Log.i(TAG, object + "." + method + " " + message);
	}
}
