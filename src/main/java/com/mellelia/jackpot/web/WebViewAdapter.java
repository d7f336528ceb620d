/*
 * Embeds one Android WebView per instance over the Unity activity and lets Unity-side callers
 * drive it through plain method calls. initialize must come first: it records the Unity receiver
 * name and posts the view's creation to the UI thread. There, every instance adds its view to one
 * shared full-screen FrameLayout. Loading, navigation, layout and script commands are posted to
 * the UI thread and do nothing while the view is absent. canGoBack and canGoForward instead block
 * the caller until the UI thread answers. The attached client objects receive this adapter, and
 * package-private methods record a failing URL, hold a header flag and send messages to Unity.
 */
package com.mellelia.jackpot.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class WebViewAdapter {

    /**
     * Handler on the main looper, created lazily and shared by all instances; only callOnUiThread
     * uses it.
     */
    private static Handler sUiHandler = null;

    /**
     * Set as soon as creation is posted, not when the view exists, so a second initialize returns
     * early even before the first runnable has run.
     */
    private boolean mIsInitialized = false;
    private String mReceiverName = null;
    /**
     * URL recorded through setFailingUrl; reload loads it once instead of reloading the current
     * page, then clears it.
     */
    private String mFailingUrl = null;
    private WebView mWebView = null;
    private HashMap<String, String> mDefaultHeaders = null;
    /**
     * Toggled through setDefaultHeadersRequired, and loadUrl clears it whenever it sends the
     * default headers.
     */
    private Boolean mDefaultHeadersRequired;

    /**
     * Single container for every adapter's view. It is added to the activity once and never
     * removed, so destroy leaves it in place.
     */
    private static FrameLayout sLayout = null;

    @SuppressLint("NewApi")
    public void initialize(String receiverName) {
        // Re-initializing is ignored, so the receiver name cannot be changed later.
        if (mIsInitialized) {
            return;
        }
        if (receiverName == null) {
            throw new IllegalArgumentException("receiverName");
        }
        mReceiverName = receiverName;

        final Activity currentActivity = UnityPlayer.currentActivity;
        final WebViewAdapter adapter = this;

        // Activity.runOnUiThread queues runnables in posting order, so commands issued from
        // another thread after initialize run after the view is built; called from the UI thread
        // itself, the runnable runs at once.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first adapter to initialize creates and attaches the shared layout;
                // later ones reuse it.
                if (sLayout == null) {
                    sLayout = new FrameLayout(currentActivity);
                    sLayout.setFocusable(true);
                    sLayout.setFocusableInTouchMode(true);

                    currentActivity.addContentView(sLayout, new LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }

                mWebView = new WebView(currentActivity);
                // A transparent background lets the Unity view show through wherever the page
                // draws nothing.
                mWebView.setBackgroundColor(Color.TRANSPARENT);

                mWebView.setFocusable(true);
                mWebView.setFocusableInTouchMode(true);

                mWebView.setVerticalScrollbarOverlay(true);
                mWebView.setHorizontalScrollbarOverlay(true);

                // The view starts full-screen inside the shared layout; setMargins later replaces
                // these params.
                sLayout.addView(mWebView, new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));

                mWebView.setLongClickable(false);
                mWebView.setOnLongClickListener(new LongClickSuppressor());

                mWebView.setWebChromeClient(new AdapterWebChromeClient(adapter));
                mWebView.setWebViewClient(new AdapterWebViewClient(adapter));

                WebSettings settings = mWebView.getSettings();

                String userAgent = Config.userAgent();
                String userAgentPrefix = Config.userAgentPrefix();
                // Both values must be non-null, otherwise the stock user agent is left as is. When
                // the prefix is found, the stock string is cut to start at it, and the configured
                // agent is then appended with no separator. For example, stock "abcPREFIXdef" with
                // prefix "PREFIX" becomes "PREFIXdef" followed by the configured string. If the
                // prefix is absent, the whole stock string is kept.
                if (userAgent != null && userAgentPrefix != null) {
                    String oldUserAgent = settings.getUserAgentString();
                    int index = oldUserAgent.indexOf(userAgentPrefix);
                    if (index >= 0) {
                        oldUserAgent = oldUserAgent.substring(index);
                    }

                    oldUserAgent += userAgent;
                    settings.setUserAgentString(oldUserAgent);
                }

                // These two file-URL settings exist only from API 16, hence the version guard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    settings.setAllowUniversalAccessFromFileURLs(false);
                    settings.setAllowFileAccessFromFileURLs(false);
                }

                settings.setSupportZoom(false);
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setDatabaseEnabled(true);

                // With caching off and the existing cache cleared, loads go to the network.
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

                mWebView.clearCache(true);
            }
        });

        mIsInitialized = true;
    }

    public void loadUrl(final String url) {
        // A null URL is dropped without posting anything.
        if (url != null) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        // With a non-empty header map, the headers go with this load and the
                        // required flag is cleared; otherwise a plain load is made.
                        if (mDefaultHeaders != null && !mDefaultHeaders.isEmpty()) {
                            setDefaultHeadersRequired(false);
                            mWebView.loadUrl(url, mDefaultHeaders);
                        } else {
                            mWebView.loadUrl(url);
                        }
                    }
                }
            });
        }
    }

    public boolean canGoBack() {
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Runs on the UI thread, where the view may be read; a missing view answers false.
                return mWebView != null && mWebView.canGoBack();
            }
        };

        boolean ret = false;
        try {
            // Blocks the calling thread until the UI thread has run the callable.
            ret = callOnUiThread(callable);
        } catch (CancellationException e) {
            log("error on canGoBack", e);
        } catch (ExecutionException e) {
            log("error on canGoBack", e);
        } catch (InterruptedException e) {
            log("error on canGoBack", e);
        }

        // Any failure is logged in debug mode and reported as false, the same answer as when there
        // is no history.
        return ret;
    }

    public boolean canGoForward() {
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return mWebView != null && mWebView.canGoForward();
            }
        };

        boolean ret = false;
        try {
            // Same blocking pattern and false-on-failure rule as canGoBack.
            ret = callOnUiThread(callable);
        } catch (CancellationException e) {
            log("error on canGoForward", e);
        } catch (ExecutionException e) {
            log("error on canGoForward", e);
        } catch (InterruptedException e) {
            log("error on canGoForward", e);
        }

        return ret;
    }

    public void goBack() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.goBack();
                }
            }
        });
    }

    public void goForward() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.goForward();
                }
            }
        });
    }

    public void reload() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    // A recorded failing URL takes priority. It is cleared first so the next
                    // reload falls back to a normal reload. loadUrl then posts the load as a
                    // further UI-thread task, so default headers apply just as in loadUrl.
                    if (mFailingUrl != null) {
                        String url = mFailingUrl;
                        mFailingUrl = null;
                        loadUrl(url);
                    } else {
                        mWebView.reload();
                    }
                }
            }
        });
    }

    public void setMargins(int left, int top, int right, int bottom) {
        // Params are built on the calling thread and applied only on the UI thread. The view keeps
        // MATCH_PARENT, so margins inset it: margins 0,100,0,50 leave 100 pixels free above it and
        // 50 below.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
        params.setMargins(left, top, right, bottom);

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.setLayoutParams(params);
                }
            }
        });
    }

    public void setVisibility(final boolean visibility) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    if (visibility) {
                        mWebView.setVisibility(View.VISIBLE);
                        // Focus goes to the shared layout first, then to the web view itself.
                        sLayout.requestFocus();
                        mWebView.requestFocus();
                    } else {
                        // GONE rather than INVISIBLE, so the hidden view takes no space in the
                        // layout.
                        mWebView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public void setScaleToFit(final boolean scaleToFit) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    WebSettings settings = mWebView.getSettings();
                    // Both settings follow one flag. True makes the view honor a page's wide
                    // viewport and start zoomed out to fit it.
                    settings.setLoadWithOverviewMode(scaleToFit);
                    settings.setUseWideViewPort(scaleToFit);
                }
            }
        });
    }

    public void evaluateJs(final String js) {
        if (js != null) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        // Script runs by loading a javascript: URL, so "alert(1)" becomes
                        // "javascript:alert(1)"; a null script is dropped before posting.
                        mWebView.loadUrl("javascript:" + js);
                    }
                }
            });
        }
    }

    public void setDefaultHeaders(HashMap<String, String> headers) {
        // Stores the caller's map itself, so later changes to it affect later loads; a null or
        // empty map turns headers off.
        mDefaultHeaders = headers;
    }

    public void destroy() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    // The view is detached from the shared layout and its clients are cleared
                    // before destroy; freeMemory is called only below KitKat.
                    sLayout.removeView(mWebView);

                    mWebView.stopLoading();
                    mWebView.setWebChromeClient(null);
                    mWebView.setWebViewClient(null);
                    mWebView.removeAllViews();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        mWebView.freeMemory();
                    }
                    mWebView.destroy();

                    // Clearing the field makes every later command a no-op. initialize will not
                    // build a new view, since the instance stays flagged as initialized.
                    mWebView = null;
                }
            }
        });
    }

    Boolean isDefaultHeadersRequired() {
        // True only when the flag is set and a non-empty header map exists.
        return mDefaultHeadersRequired && mDefaultHeaders != null && !mDefaultHeaders.isEmpty();
    }

    void setDefaultHeadersRequired(Boolean required) {
        mDefaultHeadersRequired = required;
    }

    void sendMessage(String methodName, String message) {
        // Delivers to the Unity object named in initialize.
        UnityPlayer.UnitySendMessage(mReceiverName, methodName, message);
    }

    void setFailingUrl(String failingUrl) {
        mFailingUrl = failingUrl;
    }

    void runOnUiThread(Runnable runnable) {
        // Posts through whichever Unity activity is current at call time.
        UnityPlayer.currentActivity.runOnUiThread(runnable);
    }

    void log(String message) {
        // Logs only when Config reports debug mode.
        if (Config.isDebug()) {
            Log.d("WebViewAdapter", message);
        }
    }

    private void log(String message, Exception e) {
        if (Config.isDebug()) {
            Log.d("WebViewAdapter", message, e);
        }
    }

    private static <T> T callOnUiThread(Callable<T> callable) throws ExecutionException, CancellationException, InterruptedException {
        // The handler is built on first use; a CancellationException is thrown if the main looper
        // is not yet available.
        if (sUiHandler == null) {
            Looper uilooper = Looper.getMainLooper();
            if (uilooper == null) {
                throw new CancellationException("MainLooper still not created");
            }
            sUiHandler = new Handler(uilooper);
        }

        FutureTask<T> task = new FutureTask<T>(callable);
        sUiHandler.post(task);
        // The FutureTask is queued on the main looper and get waits for it; an exception from the
        // callable arrives here as an ExecutionException.
        return task.get();
    }
}
