package com.hpplay.device;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hpplay.util.AirPlayManager;
import com.hpplay.util.CastDeviceHolder;

/**
 * Ends the wait for the first answers of a browse: when nothing was found by then, the empty list
 * is reported so the screen can say so.
 */
class MdnsTimeoutHandler extends Handler {
    final MdnsDeviceDiscovery discovery;

    MdnsTimeoutHandler(MdnsDeviceDiscovery discovery, Looper looper) {
        super(looper);
        this.discovery = discovery;
    }

    @Override
    public void handleMessage(Message msg) {
        if (discovery.hasNewDevices) {
            return;
        }
        if (discovery.listener == null) {
            AirPlayManager.sendAction("com.hpplaysdk.happycast.UPDATE_DEVICE");
        } else {
            discovery.listener.onDevicesFound(CastDeviceHolder.getInstance().getDevices());
        }
    }
}
