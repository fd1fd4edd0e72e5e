package com.hpplay.link;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Without a host listener the link's state arrives as broadcasts: the mirror page shows 1 when a
 * mirror is connected and 0 when the device is gone.
 */
class ConnectionReceiver extends BroadcastReceiver {
    final HpplayLinkActivity activity;

    ConnectionReceiver(HpplayLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.mirrorState = "com.hpplaysdk.happycast.mirrorsconnected".equals(intent.getAction()) ? 1 : 0;
        if (activity.handler != null) {
            activity.handler.sendEmptyMessage(-3);
        }
    }
}
