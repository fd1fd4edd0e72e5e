/*
 * Broadcast receiver owned by a ScreenMirrorController. It logs every action it receives, and on
 * the connectoccupy, disconnectdevice or forbidden actions it stops that controller's mirroring.
 */
package com.hpplay.mirr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hpplay.util.Logger2;

class MessageEventReceiver extends BroadcastReceiver {

    final ScreenMirrorController mirror;

    MessageEventReceiver(ScreenMirrorController controller) {
        mirror = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger2.info("HappyCast", "action=" + action);
        if("com.hpplaysdk.happycast.connectoccupy".equals(action)
                || "com.hpplaysdk.happycast.disconnectdevice".equals(action)
                || "com.hpplaysdk.happycast.forbidden".equals(action)) {
            // A new thread is used because stopMirror is synchronized and sleeps 100 ms, which
            // would otherwise hold up onReceive.
            new Thread(new CastStopTask(this)).start();
        }
    }
}
