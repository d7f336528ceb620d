/*
 * Bridges Unity calls to the Parse installation record for this device. Init stores the debug flag
 * and the game object name. InitParse then registers the app open, defaults the push-enabled
 * column and saves the installation. Later calls read chosen installation columns back as a JSON
 * string or write single columns, each write saved in the background.
 */
package com.mellelia.puzlan.plugin;

import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientPlugin {
    static final String TAG = ClientPlugin.class.getSimpleName();
    String objectName = "";

    public void Init(String gameObjectName, boolean isDebug) {
        // Stores the setting in a static Config field, so it applies process-wide rather than per
        // instance.
        Config.isDebug = isDebug;

        LogUtil.d(TAG, "Init");
        objectName = gameObjectName;
    }

    public void Destroy() {
    }

    public void InitParse() {
        LogUtil.d(TAG, "InitParse");
        ParseAnalytics.trackAppOpenedInBackground(UnityPlayer.currentActivity.getIntent());
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The column is defaulted to true only when absent, so a value saved earlier through
        // UpdateParseBoolColumn survives later InitParse calls.
        if (installation.get(IS_PUSHNOTIFICATION_ENABLED) == null) {
            installation.put(IS_PUSHNOTIFICATION_ENABLED, true);
        }
        // The save runs in the background, and its callback only logs; on success it reads the
        // device token from the current installation.
        installation.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    LogUtil.d(TAG, "parse device token: " + ParseInstallation.getCurrentInstallation().get("deviceToken"));
                    LogUtil.d(TAG, "parse installation success");
                } else {
                    e.printStackTrace();
                    LogUtil.e(TAG, "parse installation fail");
                }
            }
        });
    }

    public String GetParseInstallationData() {
        JSONObject jsonData = new JSONObject();
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // With no installation the result is "{}".
        if (installation != null) {
            try {
                // Each listed column is copied as a string and skipped when null. A JSONException
                // stops the copying, and the fields gathered so far are returned.
                jsonData.put("objectId", installation.getObjectId());
                jsonData = setParseObjToJsonObj(installation, jsonData, "deviceType");
                jsonData = setParseObjToJsonObj(installation, jsonData, "installationId");
                jsonData = setParseObjToJsonObj(installation, jsonData, "deviceToken");
                jsonData = setParseObjToJsonObj(installation, jsonData, "pushType");
                jsonData = setParseObjToJsonObj(installation, jsonData, "timeZone");
                jsonData = setParseObjToJsonObj(installation, jsonData, "appVersion");
                jsonData = setParseObjToJsonObj(installation, jsonData, "appName");
                jsonData = setParseObjToJsonObj(installation, jsonData, "parseVersion");
                jsonData = setParseObjToJsonObj(installation, jsonData, "deviceTokenLastModified");
                jsonData = setParseObjToJsonObj(installation, jsonData, "appIdentifier");

            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        return jsonData.toString();
    }

    public void UpdateParseBoolColumn(String key, boolean value) {
        LogUtil.d(TAG, "UpdateParseBoolColumn:" + key);
        // Both update methods share updateParseColumn; only the value type differs.
        updateParseColumn(key, value);
    }

    public void UpdateParseStringColumn(String key, String value) {
        LogUtil.d(TAG, "UpdateParseStringColumn:" + key);
        updateParseColumn(key, value);
    }

    /**
     * Column name that InitParse defaults to true.
     */
    final String IS_PUSHNOTIFICATION_ENABLED = "isPushNotificationEnabled";

    void updateParseColumn(String key, Object value) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put(key, value);
        // Saved without a callback, so a failed write is not reported here.
        installation.saveInBackground();
    }

    JSONObject setParseObjToJsonObj(ParseObject parseObj, JSONObject jsonObj, String column) throws JSONException {
        // Reads the column twice; any non-string value is stored as its toString text.
        if (parseObj.get(column) != null)
            jsonObj.put(column, parseObj.get(column).toString());

        return jsonObj;

    }
}
