// Stand-in for the host app's follow notice: after a follow it asks for notifications when they are off.
package com.yy.mobile.ui.subscribeNotify;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

public class SubscribedNotify {

    public enum TYPE {
        Subcribe
    }

    private static final SubscribedNotify INSTANCE = new SubscribedNotify();

    public static SubscribedNotify getInstance() {
        return INSTANCE;
    }

    /** Tells a user who turned notifications off that the followed anchor's live notices need them. */
    public void show(Context context, TYPE type) {
        if (context != null && !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            Toast.makeText(context, "打开通知，才能收到开播提醒", Toast.LENGTH_SHORT).show();
        }
    }
}
