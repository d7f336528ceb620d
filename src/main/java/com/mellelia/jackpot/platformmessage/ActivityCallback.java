/*
 * Static onCreate and onNewIntent hooks whose signatures match those JackpotActivity forwards by
 * reflection. Each passes the launch intent or the new intent to the UnityBridge in this package,
 * not com.mellelia.jackpot.UnityBridge.
 */
package com.mellelia.jackpot.platformmessage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class ActivityCallback {

	public static void onCreate(Bundle savedInstanceState) {
		log("ActivityCallback.onCreate(Bundle)");
		Intent intent = UnityPlayer.currentActivity.getIntent();
		UnityBridge.obtainUrlScheme(intent);
	}
	
	public static void onNewIntent(Intent intent) {
		log("ActivityCallback.onNewIntent(Intent)");
		UnityBridge.obtainUrlScheme(intent);
	}
	
	private static void log(String s) {
		final String TAG = "JackpotPlatformMessage";
		Log.d(TAG, s);
	}

	private ActivityCallback() {}
}
