/*
 * Passes the page's JavaScript console output to WebViewAdapter.log. Each line carries its source,
 * line number and text.
 */
package com.mellelia.jackpot.web;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Sends the page's console messages to the adapter's debug log.
 */
class AdapterWebChromeClient extends WebChromeClient {

    private final WebViewAdapter mAdapter;

    AdapterWebChromeClient(WebViewAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        mAdapter.log(consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + " " + consoleMessage.message());
        // Returning true marks the message as handled, so the WebView does not also report it on
        // its own.
        return true;
    }
}
