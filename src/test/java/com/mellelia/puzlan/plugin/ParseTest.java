/*
 * End-to-end tests of ClientPlugin's Parse calls and MainApplication's push handling, run against
 * a live Parse Server at the URL in the system property parse.server. Application creation is
 * delayed so permissions can be granted first. Then the activity launches, the plugin is
 * initialized, and each Parse test calls InitParse and waits for an objectId. Saved rows are read
 * back over REST with the master key, and asynchronous work is awaited by polling while the main
 * looper is idled.
 */
package com.mellelia.puzlan.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.mellelia.jackpot.JackpotActivity;
import com.mellelia.jackpot.JackpotActivityTest;
import com.mellelia.puzlan.R;
import com.parse.LocalParseServer;
import com.parse.ParseInstallation;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/** Against the local Parse Server that backend/server.sh starts. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ParseTest {

    private Application app;
    private final ClientPlugin plugin = new ClientPlugin();

    @Before
    public void startApp() {
        // Android grants the manifest's normal permissions at install, before the app starts.
        // No Application exists yet, so through the instrumentation's shadow.
        ReflectionHelpers.callInstanceMethod(Shadow.extract(ShadowInstrumentation.getInstrumentation()),
                "grantPermissions", ClassParameter.from(String[].class,
                        new String[] {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE}));
        // Under LazyApplication this first request creates the application, so it is created after
        // the grant above.
        app = RuntimeEnvironment.getApplication();
        JackpotActivityTest.launch(null);
        // Init runs before any other plugin call in these tests.
        plugin.Init("ParseReceiver", true);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The loop allows up to 300 rounds of idling plus a 50 ms sleep, about 15 seconds plus the
        // time the checks take, before timing out.
        for (int i = 0; i < 300; i++) {
            // Idling first lets callbacks posted to the main thread run before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    static JSONObject storedInstallation() throws Exception {
        String id = ParseInstallation.getCurrentInstallation().getObjectId();
        // Reads the row straight from the server's REST API, not the client cache. parse.server
        // must be set and end with a slash, because the path is appended to it directly.
        HttpURLConnection connection = (HttpURLConnection) new URL(
                System.getProperty("parse.server") + "classes/_Installation/" + id).openConnection();
        connection.setRequestProperty("X-Parse-Application-Id", "puzlanAppId");
        // The master key lets the read pass whatever access rules the row has.
        connection.setRequestProperty("X-Parse-Master-Key", "puzlanMasterKey");
        // A failed request throws from getInputStream, so a missing row fails the test instead of
        // giving an empty object.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static void initParse(ClientPlugin plugin) throws Exception {
        plugin.InitParse();
        // The objectId comes from the server, so it appears only once the installation has been
        // saved there.
        waitFor(() -> ParseInstallation.getCurrentInstallation().getObjectId() != null);
    }

    @Test
    public void initParseSavesInstallationWithPushEnabledAndReportsIt() throws Exception {
        initParse(plugin);
        JSONObject row = storedInstallation();
        // For a new installation, InitParse turned push on.
        assertTrue(row.getBoolean("isPushNotificationEnabled"));
        assertEquals("android", row.getString("deviceType"));

        JSONObject data = new JSONObject(plugin.GetParseInstallationData());
        assertEquals(row.getString("objectId"), data.getString("objectId"));
        assertEquals(row.getString("installationId"), data.getString("installationId"));
        assertEquals("android", data.getString("deviceType"));
        assertFalse(data.has("deviceToken"));
    }

    @Test
    public void storedPushFlagFalseIsKept() throws Exception {
        // A false value set before InitParse is kept rather than turned to true as in the test
        // above.
        ParseInstallation.getCurrentInstallation().put("isPushNotificationEnabled", false);
        initParse(plugin);
        assertFalse(storedInstallation().getBoolean("isPushNotificationEnabled"));
    }

    @Test
    public void updatedColumnsReachTheServer() throws Exception {
        initParse(plugin);
        plugin.UpdateParseBoolColumn("tutorialDone", true);
        plugin.UpdateParseStringColumn("nickname", "mel");
        // A lambda can only capture effectively final locals, so a one-element array carries the
        // last row read out of it.
        JSONObject[] row = new JSONObject[1];
        // The column saves are asynchronous, so the row is polled until both columns have arrived.
        waitFor(() -> (row[0] = storedInstallation()).has("nickname") && row[0].has("tutorialDone"));
        assertTrue(row[0].getBoolean("tutorialDone"));
        assertEquals("mel", row[0].getString("nickname"));
    }

    @Test
    public void checkManifestForcesGcmOnlyWithGoogleServicesFrameworkAndC2dNotGranted() {
        MainApplication application = (MainApplication) app;
        application.checkManifest();
        // Without the Google Services Framework package, checkManifest does not choose GCM.
        assertNotEquals("GCM", LocalParseServer.pushType());

        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gsf);
        application.checkManifest();
        // Installing the framework alone is not enough while the app still holds the C2D
        // permission it requests.
        assertNotEquals("GCM", LocalParseServer.pushType());

        // The app no longer holds its declared C2D permission.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
        application.checkManifest();
        // With the framework present and the permission no longer held, the push type becomes GCM.
        assertEquals("GCM", LocalParseServer.pushType());
    }

    @Test
    public void pushIsShownWithTheAppIconAndOpensTheApp() {
        String data = "{\"alert\":\"New puzzle\"}";
        // The broadcast uses Parse's receive action, restricted to this package, with the payload
        // under com.parse.Data, whose alert becomes the notification text.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", data));
        // Broadcasts are delivered on the main looper, so it is idled before the notifications are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(R.drawable.icon_notify_s, notification.getSmallIcon().getResId());

        Instrumentation.ActivityMonitor launches = ShadowInstrumentation.getInstrumentation()
                .addMonitor(JackpotActivity.class.getName(), null, true);
        app.sendBroadcast(new Intent("com.parse.push.intent.OPEN").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", data));
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the push launched JackpotActivity exactly once.
        assertEquals(1, launches.getHits());
    }
}
