package com.hpplay.link;

import com.hpplay.callback.DeviceListListener;
import com.hpplay.device.CastDevice;

import java.util.List;

/**
 * The device lists of both pages report here: a new list is shown, a picked device (type 1 from
 * the video page, 0 from the mirror page) becomes the current one and the push starts.
 */
class ActivityDeviceCallback implements DeviceListListener {
    final HpplayLinkActivity activity;

    ActivityDeviceCallback(HpplayLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeviceListUpdated(List<CastDevice> devices) {
        activity.showDeviceView(devices);
    }

    @Override
    public void onDeviceItemChanged(CastDevice device, int type) {
        activity.currentDevice = device;
        LinkManager.getInstance().setPushType(type == 1 ? 1 : 2);
        activity.startTask();
    }
}
