/*
 * Records the URL an intent was launched with, forwards it to Unity, and lets Unity read the last
 * recorded URL later from private preferences.
 */
package com.mellelia.jackpot.platformmessage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class UnityBridge {

	public static final String PREF_NAME = "com.mellelia.jackpot.platformmessage";
	public static final String PREF_KEY_LAST_OPEN_URL_STRING = "PREF_KEY_LAST_OPEN_URL_STRING";

	public static String getLastOpenUrlString() {
		SharedPreferences pref = UnityPlayer.currentActivity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Null until a URL has been recorded.
		return pref.getString(PREF_KEY_LAST_OPEN_URL_STRING, null);
	}

	public static void obtainUrlScheme(Intent intent) {
		final String TAG = "JackpotPlatformMessage";
		String text = intent.getDataString();
		if (intent.getData() == null) {
			return;
		}
		Log.d(TAG, "UnityBridge : Launch With Url Scheme : " + text);

		SharedPreferences pref = UnityPlayer.currentActivity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// apply updates the in-memory preferences at once, so a receiver that calls
		// getLastOpenUrlString while handling the message below already sees the new URL.
		pref.edit().putString(PREF_KEY_LAST_OPEN_URL_STRING, text).apply();

		UnityPlayer.UnitySendMessage("PlatformMessageReceiver", "OnLaunchWithUrlScheme", text);
	}
}
