/*
 * Robolectric tests of JackpotActivity's launch handling: a VIEW intent's URL reaching Unity and
 * UnityBridge, and the emulator shutdown. The launch and unityReceived helpers are also used by
 * the other test classes. unityReceived reads what the UnityPlayer stub writes under the log tag
 * "Unity".
 */
package com.mellelia.jackpot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.mellelia.jackpot.platformmessage.UnityBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JackpotActivityTest {

    /** Launches the app as Android does, with a VIEW intent of this URL or none. */
    public static ActivityController<JackpotActivity> launch(String url) {
        // Even with a null URL the intent is a VIEW intent, only without data, so the activity
        // sees the same action either way.
        Intent intent = new Intent(Intent.ACTION_VIEW, url == null ? null : Uri.parse(url));
        // setup() takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(JackpotActivity.class, intent).setup();
    }

    public static boolean unityReceived(String message) {
        // Each entry must match exactly, in the form gameObject.method(message) that the stub
        // writes, so a partial text never counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launchUrlIsStoredAndSentToUnityAndLaterIntentsReplaceIt() {
        ActivityController<JackpotActivity> controller = launch("puzlan://invite?code=1");
        assertTrue(unityReceived("PlatformMessageReceiver.OnLaunchWithUrlScheme(puzlan://invite?code=1)"));
        assertEquals("puzlan://invite?code=1", UnityBridge.getLastOpenUrlString());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("puzlan://invite?code=2")));
        assertEquals("puzlan://invite?code=2", UnityBridge.getLastOpenUrlString());

        // A MAIN intent carries no data, so the URL from the last VIEW intent stays stored.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals("puzlan://invite?code=2", UnityBridge.getLastOpenUrlString());
    }

    @Test
    public void launchWithoutUrlStoresNothing() {
        launch(null);
        assertNull(UnityBridge.getLastOpenUrlString());
    }

    @Test
    public void emulatorIsStoppedAfterThreeAndAHalfSeconds() {
        // The "sdk" product makes the activity take its emulator path: a toast, a pause for Unity,
        // then a finish.
        ShadowBuild.setProduct("sdk");
        JackpotActivity activity = launch(null).get();
        assertEquals(activity.getString(R.string.bootup_stopped), ShadowToast.getTextOfLatestToast());
        assertTrue(unityReceived("pause"));

        assertFalse(activity.isFinishing());
        // The main looper's clock is moved ahead by exactly 3500 ms. The check just before it
        // shows the finish had not run yet, so it is posted with that delay.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceKeepsRunning() {
        JackpotActivity activity = launch(null).get();
        // With Robolectric's default product, ten seconds of looper time bring neither a finish
        // nor a toast.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(activity.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
