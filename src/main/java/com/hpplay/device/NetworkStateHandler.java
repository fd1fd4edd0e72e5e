package com.hpplay.device;

import android.os.Handler;
import android.os.Message;

import com.hpplay.util.AirPlayManager;

/**
 * Settled network changes: on a local network (66) receivers are browsed again; without one (67)
 * the link to the device is given up.
 */
class NetworkStateHandler extends Handler {
    final NetworkStateService service;

    NetworkStateHandler(NetworkStateService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 66) {
            AirPlayManager.sendAction("com.hpplaysdk.happycast.searchdevice");
        } else if (msg.what == 67) {
            AirPlayManager.sendAction("com.hpplaysdk.happycast.disconnectdevice");
        }
    }
}
