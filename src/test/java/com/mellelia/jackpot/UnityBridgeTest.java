/*
 * Robolectric checks of UnityBridge's static device facts: storage directories, free space, locale
 * and time zone. Each one is read live from the shadowed environment. The test changes the storage
 * state between calls on a single launched activity, with no relaunch.
 */
package com.mellelia.jackpot;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    @Test
    public void directoriesAreExternalOnlyWhenMountedWritableAndProbed() {
        Activity activity = JackpotActivityTest.launch(null).get();
        // These are the two answers the bridge can give. Later assertions compare against them,
        // not against fixed paths.
        String external = activity.getExternalFilesDir(null).getAbsolutePath();
        String internal = activity.getFilesDir().getAbsolutePath();

        // The storage state is read on every call, so changing the shadow state here changes the
        // next answer.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(external, UnityBridge.getPersistentDirectory());
        assertEquals(activity.getExternalCacheDir().getAbsolutePath(), UnityBridge.getCacheDirectory());

        // A probe folder left behind means the write can't be confirmed.
        new File(external, "__verify_write").mkdir();
        // The mounted state is the same as above, so the probe folder alone is what switches the
        // answer to internal.
        assertEquals(internal, UnityBridge.getPersistentDirectory());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        // Read-only storage counts as not usable for the cache, so the internal cache directory is
        // returned.
        assertEquals(activity.getCacheDir().getPath(), UnityBridge.getCacheDirectory());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With the media removed, the persistent directory is the internal files directory.
        assertEquals(internal, UnityBridge.getPersistentDirectory());
    }

    @Test
    public void freeSpaceInKibOfExternalStorageElseData() {
        JackpotActivityTest.launch(null);
        // The arguments are total, free and available blocks. ShadowStatFs uses 4096-byte blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 5000, 1000, 1000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 5000, 250, 250);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is mounted: 1000 available blocks × 4096 bytes = 4,096,000 bytes, which
        // is 4000 KiB.
        assertEquals(4000, UnityBridge.getDiskFreeSpace());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // When unmounted, the data directory is used instead: 250 × 4096 / 1024 = 1000.
        assertEquals(1000, UnityBridge.getDiskFreeSpace());
    }

    @Test
    public void localeAndTimeZone() {
        // These JVM-wide defaults are what the getters report. ja_JP splits into country JP and
        // language ja, and the zone ID comes back unchanged.
        Locale.setDefault(Locale.JAPAN);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        assertEquals("ja_JP", UnityBridge.getDefaultLocaleString());
        assertEquals("JP", UnityBridge.getDefaultLocaleCountry());
        assertEquals("ja", UnityBridge.getDefaultLocaleLanguage());
        assertEquals("Asia/Tokyo", UnityBridge.getDeviceTimeZone());
    }
}
