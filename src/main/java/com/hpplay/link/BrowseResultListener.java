package com.hpplay.link;

import com.hpplay.callback.DeviceSearchListener;
import com.hpplay.device.CastDevice;

import java.util.List;

/**
 * Browse results for the screen: an empty result shows the not-found view.
 */
class BrowseResultListener implements DeviceSearchListener {
    final HpplayLinkActivity activity;

    BrowseResultListener(HpplayLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDevicesFound(List<CastDevice> devices) {
        if (devices.isEmpty() && activity.handler != null) {
            activity.handler.sendEmptyMessage(-4);
        } else {
            activity.showDeviceView(devices);
        }
    }

    @Override
    public void onSearchStarted() {
        // the screen starts in its searching state already
    }
}
