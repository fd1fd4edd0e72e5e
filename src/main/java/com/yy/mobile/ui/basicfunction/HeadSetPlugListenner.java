package com.yy.mobile.ui.basicfunction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.mobile.util.log.MLog;

/**
 * Told of wired headsets plugged in or out while the user is in a channel; the channel's headset
 * statistic reads the state when the channel is left.
 */
public class HeadSetPlugListenner extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            MLog.info(this, "headset state=" + intent.getIntExtra("state", 0));
        }
    }
}
