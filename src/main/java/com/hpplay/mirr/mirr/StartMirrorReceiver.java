/*
 * Broadcast receiver that calls ScreenCastService.startMirror when it gets the start-mirror
 * action; it logs and ignores every other action.
 */
package com.hpplay.mirr.mirr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hpplay.util.Logger2;

class StartMirrorReceiver extends BroadcastReceiver {
    final ScreenCastService service;

    StartMirrorReceiver(ScreenCastService service) {
        this.service = service;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger2.info(ScreenCastService.TAG, "onReceive action   =    " + action);
        // A null action would throw here, because equals is called on the action string.
        if (action.equals("com.hpplaysdk.happycast.startmirror")) {
            service.startMirror();
        }
    }
}
