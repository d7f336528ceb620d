/*
 * Customizes Parse's push broadcast handling. Opens and receipts keep the default behavior and add
 * a debug log. Notification icons are looked up by drawable name at runtime instead of through
 * generated resource ids.
 */
package com.mellelia.puzlan.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.parse.ParsePushBroadcastReceiver;

public class PushNotificationReceiver extends ParsePushBroadcastReceiver {
    /**
     * The tag takes MainApplication's simple name, so these logs share that tag.
     */
    static final String TAG = MainApplication.class.getSimpleName();

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        super.onPushOpen(context, intent);
        LogUtil.d(TAG, "onPushOpen");
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        super.onPushReceive(context, intent);
        LogUtil.d(TAG, "onPushReceive");
    }

    @Override
    protected int getSmallIconId(Context context, Intent intent) {
        // getIdentifier returns 0 when the app package has no drawable named icon_notify_s.
        return context.getResources().getIdentifier("icon_notify_s", "drawable",
                context.getPackageName());
    }

    @Override
    protected Bitmap getLargeIcon(Context context, Intent intent) {
        // The large icon is resolved the same way from icon_notify_l, then decoded into a Bitmap.
        int icon = context.getResources().getIdentifier("icon_notify_l", "drawable",
                context.getPackageName());
        return BitmapFactory.decodeResource(context.getResources(), icon);
    }
}
