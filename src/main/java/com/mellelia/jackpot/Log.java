/*
 * Debug logging for the jackpot classes. Every call passes through one static switch, so messages
 * logged before setLoggable(true) are dropped and not kept for later.
 */
package com.mellelia.jackpot;

/**
 * Debug log of the jackpot classes. It writes to android.util.Log only while loggable, which
 * JackpotActivityCallback sets from the app's debuggable flag on every resume.
 */
public final class Log {

	private static final String TAG = "Jackpot";

	private static boolean loggable = false;

	public static void setLoggable(boolean value) {
		loggable = value;
	}

	public static void d(String message) {
		if (loggable) {
			// A null message is written as the text "null", because String.valueOf with an Object
			// argument is chosen here.
			android.util.Log.d(TAG, String.valueOf(message));
		}
	}

	public static void d(String message, Throwable t) {
		if (loggable) {
			android.util.Log.d(TAG, String.valueOf(message), t);
		}
	}

	private Log() {
	}
}
