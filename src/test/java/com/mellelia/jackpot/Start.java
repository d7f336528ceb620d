/*
 * Runs the same launch helper as the tests, with a URL that can be chosen. It then prints every
 * message logged for Unity and the URL UnityBridge kept, so one run shows what the game would have
 * been told.
 */
package com.mellelia.jackpot;

import com.mellelia.jackpot.platformmessage.UnityBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test: launches the app as Android does when a link is tapped, with the URL of
 * the system property url. Run: mvn -B test -Dtest=Start -Durl=puzlan://invite?code=42
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launchByUrl() {
        // Without -Durl the invite URL with code 1 is used.
        String url = System.getProperty("url", "puzlan://invite?code=1");
        JackpotActivityTest.launch(url);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity received: " + item.msg);
        }
        System.out.println("getLastOpenUrlString(): " + UnityBridge.getLastOpenUrlString());
    }
}
