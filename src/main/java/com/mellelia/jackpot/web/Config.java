/*
 * Reads web-view settings on demand from UnityPlayer.currentActivity. That field must be set
 * before any method is called. Nothing is cached, so each call asks the package manager again.
 */
package com.mellelia.jackpot.web;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Web view settings: the debug flag is the app's debuggable flag, and the user-agent parts are
 * the application's manifest meta-data, null when absent.
 */
class Config {

    static boolean isDebug() {
        // The result is true only when FLAG_DEBUGGABLE is set in the application's flags, as in a
        // debug build.
        return (UnityPlayer.currentActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    static String userAgent() {
        return metaData("com.mellelia.jackpot.web.USER_AGENT");
    }

    static String userAgentPrefix() {
        return metaData("com.mellelia.jackpot.web.USER_AGENT_PREFIX");
    }

    private static String metaData(String key) {
        Activity activity = UnityPlayer.currentActivity;
        try {
            // The meta-data Bundle is filled only when GET_META_DATA is asked for. A plain
            // getApplicationInfo call would leave it null.
            Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // A missing key, or an app with no meta-data at all, gives null. A present key whose
            // value is not a string also gives null.
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private Config() {
    }
}
