/*
 * Hooks the WebView's navigation callbacks into WebViewAdapter. Page start, finish and error go to
 * Unity through sendMessage. The failing URL is stored for a later reload. A flag on the adapter,
 * switched on by the first finished page, decides whether links are taken over by the adapter or
 * left to the WebView.
 */
package com.mellelia.jackpot.web;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Tells the adapter's Unity receiver of page events. A failed URL is handed to the adapter for
 * reload(). Once a page has finished, a navigation from it is loaded again through the adapter
 * while default headers are required, so they go with it.
 */
class AdapterWebViewClient extends WebViewClient {

    private final WebViewAdapter mAdapter;

    AdapterWebViewClient(WebViewAdapter adapter) {
        mAdapter = adapter;
        // The flag starts off, so links followed before any page has finished stay with the
        // WebView.
        mAdapter.setDefaultHeadersRequired(false);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mAdapter.isDefaultHeadersRequired()) {
            mAdapter.loadUrl(url);
            // Returning true cancels the WebView's own load, so only the adapter's loadUrl, which
            // carries the default headers, fetches the page.
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mAdapter.sendMessage("OnPageStarted", url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The flag is set before Unity hears of the finish, so any link followed from this page is
        // already taken over.
        mAdapter.setDefaultHeadersRequired(true);
        mAdapter.sendMessage("OnPageFinished", url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        mAdapter.setFailingUrl(failingUrl);
        mAdapter.sendMessage("OnReceivedError", description);
    }
}
