/*
 * Initializes Parse when the application process starts, reading the app id and client key from
 * the manifest meta-data. Before that it checks push support. If the com.google.android.gsf
 * package is installed and the package-scoped C2D_MESSAGE permission is declared but not granted,
 * it uses reflection to set Parse's recorded push type to GCM. If the application info cannot be
 * found, Parse is left uninitialized.
 */
package com.mellelia.puzlan.plugin;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.parse.Parse;

import java.lang.reflect.Field;

public class MainApplication extends Application {
    static final String TAG = MainApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        LogUtil.d(TAG, "onCreate");
        super.onCreate();

        String applicationID = "", clientKey = "";
        try {
            ApplicationInfo ainfo = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            applicationID = ainfo.metaData.getString("PARSE_APP_ID");
            clientKey = ainfo.metaData.getString("PARSE_CLIENT_KEY");
            // checkManifest runs before Parse.initialize, so any push-type change is in place when
            // Parse starts.
            checkManifest();
            Parse.setLogLevel(Parse.LOG_LEVEL_VERBOSE);
            Parse.initialize(this, applicationID, clientKey);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    void checkManifest() {
        // The permission name is derived from the package: com.mellelia.puzlan gives
        // com.mellelia.puzlan.permission.C2D_MESSAGE, the value held in the Manifest class.
        String c2dmPermission = getPackageName() + ".permission.C2D_MESSAGE";
        try {
            // A missing com.google.android.gsf package ends the check with a log, whether it is
            // reported as null or by exception.
            if(this.getPackageManager().getPackageInfo("com.google.android.gsf", 0) == null){
                LogUtil.e(TAG, "gcm is not supported");
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "gcm is not supported");
            return;
        }

        try {
            // Throws NameNotFoundException when the permission is not declared, which skips
            // straight to the log below.
            getPackageManager().getPermissionInfo(c2dmPermission, PackageManager.GET_PERMISSIONS);
            if (getPackageManager().checkPermission(c2dmPermission, getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                try {
                    // Reads the static PushType.GCM constant and writes it into the static
                    // pushType field of com.parse.ManifestInfo; any reflection failure is only
                    // logged.
                    Class pushTypeClass = Class.forName("com.parse.PushType");
                    Field gcmField = pushTypeClass.getField("GCM");
                    gcmField.setAccessible(true);
                    Object gcm = gcmField.get(null);

                    Class manifestClass = Class.forName("com.parse.ManifestInfo");

                    Field pushTypeField = manifestClass.getDeclaredField("pushType");
                    pushTypeField.setAccessible(true);
                    pushTypeField.set(null,gcm);
                } catch(ClassNotFoundException e) {
                    LogUtil.e(TAG, "reflection fail ClassNotFoundException");
                } catch(IllegalArgumentException e) {
                    LogUtil.e(TAG, "reflection fail IllegalArgumentException");
                } catch(IllegalAccessException e) {
                    LogUtil.e(TAG, "reflection fail IllegalAccessException");
                } catch (NoSuchFieldException e) {
                    LogUtil.e(TAG, "reflection fail NoSuchFieldException");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "permission not found c2d");
        }
    }
}
