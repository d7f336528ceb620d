package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player, which is not part of this project: no engine and no
 * rendering, only the members this project calls. Each message for the game is written to
 * android.util.Log under the tag "Unity", so a run can read what the game would receive.
 */
public class UnityPlayer extends FrameLayout {

	public static Activity currentActivity;

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}

	public void pause() {
		// Only logs here; Unity's own pause() pauses the running player.
		Log.i("Unity", "pause");
	}
}
