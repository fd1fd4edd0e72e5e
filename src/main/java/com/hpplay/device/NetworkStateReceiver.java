/*
 * Reacts to connectivity broadcasts by clearing the shared device list in CastDeviceHolder and
 * posting a message to the owning NetworkStateService's handler one second later. Message 66 is
 * posted when an active non-mobile network is available. Message 67 is posted when the active
 * network is mobile or none is available. Pending messages with the same code are removed first,
 * so a burst of broadcasts collapses into one delayed message.
 */
package com.hpplay.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hpplay.util.CastDeviceHolder;
import com.hpplay.util.Logger2;

class NetworkStateReceiver extends BroadcastReceiver {
    final NetworkStateService networkStateService;

    NetworkStateReceiver(NetworkStateService networkStateservice) {
        networkStateService = networkStateservice;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
            ConnectivityManager connectivitymanager = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network, which leads to
            // the disconnected branch.
            if (networkinfo != null && networkinfo.isAvailable()) {
                CastDeviceHolder.getInstance().getDevices().clear();
                // Type 0 is ConnectivityManager.TYPE_MOBILE. Wifi and every other type take the
                // else branch.
                if (networkinfo.getType() == 0) {
                    CastDeviceHolder.getInstance().getDevices().clear();
                    // Removes queued 67 messages until none remain, so only the message from the
                    // latest broadcast fires.
                    for (; networkStateService.handler.hasMessages(67); networkStateService.handler.removeMessages(67)) ;
                    networkStateService.handler.sendEmptyMessageDelayed(67, 1000L);
                    Logger2.log("NetworkStateService", "Network connected TYPE_MOBILE");
                } else {
                    for (; networkStateService.handler.hasMessages(66); networkStateService.handler.removeMessages(66)) ;
                    networkStateService.handler.sendEmptyMessageDelayed(66, 1000L);
                    Logger2.log("NetworkStateService", "Network connected");
                }
            } else {
                CastDeviceHolder.getInstance().getDevices().clear();
                for (; networkStateService.handler.hasMessages(67); networkStateService.handler.removeMessages(67))
                    ;
                networkStateService.handler.sendEmptyMessageDelayed(67, 1000L);
                Logger2.log("NetworkStateService", "Network disconnected");
            }
    }
}
