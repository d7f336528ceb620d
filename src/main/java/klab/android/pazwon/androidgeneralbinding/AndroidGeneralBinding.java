/*
 * Reads this app's own version name, package name and display label, and checks whether another
 * package is installed, all through the Activity's PackageManager. The three getters share one
 * private lookup that yields null when the Activity is null or the lookup throws. Each getter then
 * falls back to an empty string instead of failing.
 */
package klab.android.pazwon.androidgeneralbinding;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AndroidGeneralBinding {

    public AndroidGeneralBinding() {

    }
    public String GetBundleVersion(Activity activity) {

        String version = "";
        PackageInfo info = getPackageInfo(activity);
        if (info != null) {
            version = info.versionName;
        }
        return version;
    }
    public String GetBundleIdentifier(Activity activity) {
        String identifier = "";
        PackageInfo info = getPackageInfo(activity);
        if (info != null) {
            identifier = info.packageName;
        }
        return identifier;
    }

    public String GetApplicationName(Activity activity) {
        String name = "";
        PackageInfo info = getPackageInfo(activity);
        // Uses the package manager to turn the label into the localized display name, not the raw
        // package name.
        if (info != null)
            name = info.applicationInfo.loadLabel(activity.getPackageManager()).toString();

        return name;
    }

    public boolean IsInstallApplication(Activity activity, String packageName) {
        boolean installed = false;

        if(activity != null) {
            final PackageManager pm = activity.getPackageManager();
            try {
                // Only whether this throws matters, so the returned info is discarded.
                pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                installed = true;
            } catch (final Exception e) {
            }
        }
        return installed;
    }

    private PackageInfo getPackageInfo(Activity activity) {

        PackageInfo info = null;
        if(activity != null) {
            PackageManager manager = activity.getPackageManager();
            try {
                // Any exception here is swallowed, so callers only ever see null.
                info = manager.getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
            } catch (Exception e) {
            }
        }
        return info;
    }

}
