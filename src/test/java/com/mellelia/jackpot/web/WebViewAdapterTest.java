/*
 * Robolectric tests of WebViewAdapter with its WebView and chrome clients. Each test initializes
 * an adapter with the Unity receiver "WebReceiver" and pulls out its private WebView by
 * reflection. Page events are driven by calling the installed WebViewClient directly, because the
 * shadow WebView loads nothing. Results are read from the shadow and from the stub's "Unity" log
 * tag.
 */
package com.mellelia.jackpot.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.mellelia.jackpot.JackpotActivityTest.unityReceived;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mellelia.jackpot.JackpotActivity;
import com.mellelia.jackpot.JackpotActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class WebViewAdapterTest {

    private JackpotActivity activity;
    /**
     * JUnit makes a new instance of the test class for each test, so every test still gets a new
     * adapter despite the field being final.
     */
    private final WebViewAdapter adapter = new WebViewAdapter();
    private WebView webView;

    @Before
    public void launchAndInitialize() {
        // The shared layout belongs to the activity of its first adapter, here a new one each test.
        ReflectionHelpers.setStaticField(WebViewAdapter.class, "sLayout", null);
        activity = JackpotActivityTest.launch(null).get();
        adapter.initialize("WebReceiver");
        // mWebView is private, so reflection is the only way to reach it and query its shadow.
        webView = ReflectionHelpers.getField(adapter, "mWebView");
    }

    private ShadowWebView web() {
        return shadowOf(webView);
    }

    /**
     * Runs the call on a new thread and keeps idling the main looper until the call completes.
     * This lets a call that waits on work posted to the main looper finish, instead of blocking
     * the test thread.
     */
    private static boolean onBackgroundThread(Callable<Boolean> call) throws Exception {
        FutureTask<Boolean> task = new FutureTask<>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return task.get();
    }

    @Test
    public void pageLoadsWithDefaultHeadersAndTellsUnity() {
        ViewGroup layout = (ViewGroup) webView.getParent();
        // The web view sits in a layout that is added directly to the activity's content view.
        assertSame(activity.findViewById(android.R.id.content), layout.getParent());
        String userAgent = webView.getSettings().getUserAgentString();
        // The message argument shows the actual user-agent string if the check fails.
        assertTrue(userAgent, userAgent.startsWith("Mobile") && userAgent.endsWith(" Puzlan/1.0"));

        adapter.initialize("OtherReceiver");
        // A second initialize adds no second web view: the layout still holds one child.
        assertEquals(1, layout.getChildCount());

        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Session", "s1");
        adapter.setDefaultHeaders(headers);
        adapter.loadUrl("https://game.example/news");
        assertEquals("https://game.example/news", web().getLastLoadedUrl());
        // The default headers map is passed to the WebView as the additional HTTP headers of the
        // load.
        assertEquals(headers, web().getLastAdditionalHttpHeaders());

        WebViewClient client = web().getWebViewClient();
        client.onPageStarted(webView, "https://game.example/news", null);
        client.onPageFinished(webView, "https://game.example/news");
        // Messages still go to WebReceiver even though initialize was called again with
        // OtherReceiver.
        assertTrue(unityReceived("WebReceiver.OnPageStarted(https://game.example/news)"));
        assertTrue(unityReceived("WebReceiver.OnPageFinished(https://game.example/news)"));

        // After a finished page the link is taken over: true stops the WebView's own load, and the
        // adapter loads the URL again with the same headers.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://game.example/item"));
        assertEquals("https://game.example/item", web().getLastLoadedUrl());
        assertEquals(headers, web().getLastAdditionalHttpHeaders());

        // A null URL is ignored, so the last loaded URL stays the item page.
        adapter.loadUrl(null);
        assertEquals("https://game.example/item", web().getLastLoadedUrl());
    }

    @Test
    public void linksWithoutDefaultHeadersStayWithTheWebView() {
        WebViewClient client = web().getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://game.example/first"));
        client.onPageFinished(webView, "https://game.example/");
        // Even after a finished page this stays false when no default headers were ever set.
        // isDefaultHeadersRequired therefore depends on more than the finished flag.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://game.example/item"));
        assertNull(web().getLastLoadedUrl());
    }

    @Test
    public void reloadAfterAnErrorLoadsTheFailingUrlOnce() {
        adapter.loadUrl("https://game.example/ok");
        // The failing URL is kept on the adapter, and the description goes to Unity.
        web().getWebViewClient().onReceivedError(webView, -2, "host lookup failed", "https://game.example/down");
        assertTrue(unityReceived("WebReceiver.OnReceivedError(host lookup failed)"));

        // The first reload after an error loads the stored failing URL instead of calling
        // WebView.reload.
        adapter.reload();
        assertEquals("https://game.example/down", web().getLastLoadedUrl());
        assertEquals(0, web().getReloadInvocations());
        // The failing URL is used only once. This second reload is a plain WebView reload.
        adapter.reload();
        assertEquals(1, web().getReloadInvocations());
    }

    @Test
    public void historyIsAskedFromAnotherThread() throws Exception {
        web().setCanGoBack(true);
        // The shadow's canGoBack answer comes back unchanged when the adapter is asked from a
        // thread other than the main one.
        assertTrue(onBackgroundThread(adapter::canGoBack));
        assertFalse(onBackgroundThread(adapter::canGoForward));
    }

    @Test
    public void destroyRemovesTheViewAndLaterCallsDoNothing() throws Exception {
        ViewGroup layout = (ViewGroup) webView.getParent();
        adapter.destroy();
        // destroy both removes the web view from its layout and calls its destroy().
        assertEquals(0, layout.getChildCount());
        assertTrue(web().wasDestroyCalled());

        // After destroy, loadUrl loads nothing, and canGoBack still returns, with false, from
        // another thread.
        adapter.loadUrl("https://game.example/late");
        assertNull(web().getLastLoadedUrl());
        assertFalse(onBackgroundThread(adapter::canGoBack));
    }
}
