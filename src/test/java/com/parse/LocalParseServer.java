/*
 * Before each test's application is set up, tears down Parse's static state and clears the push
 * type and the callback set. It then registers one callback, which points ParseRESTCommand at the
 * local server as soon as Parse initializes. Because of this order, the app's own initialize
 * always ends up on the local server.
 */
package com.parse;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;

/**
 * Test host's part, run before each test's Application is created: Parse starts afresh, as in a
 * new process, and once the app has initialised it, it talks to the local Parse Server named by
 * the system property parse.server, never to the hosted address.
 */
public class LocalParseServer implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Parse.destroy();
        } catch (NullPointerException e) {
            // A command cache made without the network permission has nothing to stop; the
            // queue is gone by now, so destroy the rest.
            Parse.destroy();
        }
        // Clears the push type left by the last test, so checkManifest in each test starts from
        // none.
        ManifestInfo.setPushType(null);
        // Parse takes callbacks only until its first initialize; a new process starts with a set.
        ReflectionHelpers.setStaticField(Parse.class, "callbacks", new HashSet<Parse.ParseCallbacks>());
        Parse.registerParseCallbacks(new Parse.ParseCallbacks() {
            @Override
            public void onParseInitialized() {
                try {
                    ParseRESTCommand.server = new URL(System.getProperty("parse.server", "http://127.0.0.1:1337/1/"));
                } catch (MalformedURLException e) {
                    // A malformed parse.server value surfaces as an IllegalArgumentException
                    // thrown from Parse's initialize.
                    throw new IllegalArgumentException(e);
                }
            }
        });
    }

    /** The push type Parse works with now, for tests outside this package. */
    public static String pushType() {
        // name() gives the enum constant's name, such as the "GCM" that ParseTest compares
        // against.
        return ManifestInfo.getPushType().name();
    }
}
