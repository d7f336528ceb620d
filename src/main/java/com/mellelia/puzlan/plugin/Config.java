/*
 * Holds the process-wide debug flag set by ClientPlugin.Init and a log tag.
 */
package com.mellelia.puzlan.plugin;

public class Config {
    public static boolean isDebug = false;
    public static final String TAG = "puzlan";
}
