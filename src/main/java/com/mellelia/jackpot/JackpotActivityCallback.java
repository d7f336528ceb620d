/*
 * Runs on each resume and turns logging on only for debuggable builds. In a non-debuggable build
 * it stops the app if a debugger is attached, the product name is an emulator's, or the native su
 * check reports a match. Stopping pauses the Unity player, replaces the screen with a black view,
 * shows a toast and finishes the activity 3.5 seconds later.
 */
package com.mellelia.jackpot;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class JackpotActivityCallback {

	public static void onResume() {
		Log.d("JackpotActivityCallback.onResume()");
		boolean debuggable = debuggable();
		Log.setLoggable(debuggable);
		Log.d("debuggable: " + debuggable);
		if (debuggable == false) {
			finishIfInappropriateEnvironmentSuspected();
		}
	}

	private JackpotActivityCallback() {
	}


	private static Activity activity() {
		return UnityPlayer.currentActivity;
	}

	private static boolean debuggable() {
		// True when the manifest marks the app debuggable, and in that case the environment checks
		// are skipped.
		return (activity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
	
	private static void finish() {
		activity().finish();
	}

	private static void finishIfInappropriateEnvironmentSuspected() {

		if (Debug.isDebuggerConnected()
		|| Build.PRODUCT.equals("google_sdk")
		|| Build.PRODUCT.equals("sdk")
		|| isSuBinaryPresent())
		{
			Activity activity = activity();
			if (activity instanceof JackpotActivity) {
				((JackpotActivity) activity).getUnityPlayer().pause();
			}
			ViewGroup content = createEmptyViewGroup(activity);
			activity.setContentView(content);

			Toast.makeText(activity, R.string.bootup_stopped, Toast.LENGTH_LONG).show();
			// Bound to the calling thread's looper, which is the main thread for onResume, so
			// finish runs there after the toast has been shown for a while.
			Handler handler = new Handler();
			handler.postDelayed(
				new Runnable() {
					public void run() { finish(); }
				},
				3500L);
		}
	}

	private static ViewGroup createEmptyViewGroup(Context context)
	{
		ViewGroup view = new FrameLayout(context);
		view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		view.setBackgroundColor(Color.BLACK);
		return view;
	}

	private static native boolean isSuBinaryPresent();

	static {
		// Loaded when the class initializes, before isSuBinaryPresent can be called.
		System.loadLibrary("jackpot-core");
	}
}
