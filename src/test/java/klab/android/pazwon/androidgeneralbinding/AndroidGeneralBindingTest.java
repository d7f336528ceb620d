/*
 * Checks AndroidGeneralBinding's app facts against the test build's manifest, with a launched
 * JackpotActivity as the context, and how each getter handles a null activity.
 */
package klab.android.pazwon.androidgeneralbinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mellelia.jackpot.JackpotActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidGeneralBindingTest {

    private final AndroidGeneralBinding binding = new AndroidGeneralBinding();

    @Test
    public void appFactsComeFromTheManifest() {
        Activity activity = JackpotActivityTest.launch(null).get();
        assertEquals("1.0", binding.GetBundleVersion(activity));
        assertEquals("com.mellelia.puzlan", binding.GetBundleIdentifier(activity));
        assertEquals("Puzlan", binding.GetApplicationName(activity));
        // A null activity gives an empty version string rather than an exception.
        assertEquals("", binding.GetBundleVersion(null));

        assertTrue(binding.IsInstallApplication(activity, "com.mellelia.puzlan"));
        assertFalse(binding.IsInstallApplication(activity, "com.example.unknown"));
        // Without an activity, the answer is false even for this app's own package.
        assertFalse(binding.IsInstallApplication(null, "com.mellelia.puzlan"));
    }
}
