package com.hpplay.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hpplay.util.CastDeviceHolder;

class DiscoveryReceiver extends BroadcastReceiver {
    final MdnsDeviceDiscovery discovery;

    DiscoveryReceiver(MdnsDeviceDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.hpplaysdk.happycast.disconnectdevice")) {
            discovery.stopBrowse();
        } else if (action.equals("com.hpplaysdk.happycast.searchdevice")) {
            discovery.stopBrowse();
            //先延迟300毫秒再重新搜索
            try {
                Thread.sleep(300);
            } catch (Exception e) {
            }
            discovery.startBrowse();
        } else if (action.equals("com.hpplaysdk.happycast.exitbrowse")) {
            discovery.stopBrowse();
        } else if (action.equals("com.hpplaysdk.happycast.updatemirrorport")) {
            int mPort = intent.getIntExtra("mirrorport", 7100);
            for (int i = 0; i < CastDeviceHolder.getInstance().getDevices().size(); i++) {
                CastDeviceHolder.getInstance().getDevices().get(i).setMirrorPort(mPort);
            }
        }
    }
}
