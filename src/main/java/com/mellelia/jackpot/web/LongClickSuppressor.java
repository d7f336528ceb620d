/*
 * A long-press listener for the web view whose only behaviour is to report each press as handled.
 */
package com.mellelia.jackpot.web;

import android.view.View;

/**
 * Consumes every long click, so the web view shows no selection or context menu.
 */
class LongClickSuppressor implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
