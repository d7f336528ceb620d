/*
 * Tag-taking debug and error logging for the puzlan plugin. Config.isDebug is checked on every
 * call, so changing the flag takes effect at once.
 */
package com.mellelia.puzlan.plugin;

import android.util.Log;

/**
 * Writes to android.util.Log only while Config.isDebug is set.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        if (Config.isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (Config.isDebug) {
            Log.e(tag, msg);
        }
    }

    private LogUtil() {
    }
}
