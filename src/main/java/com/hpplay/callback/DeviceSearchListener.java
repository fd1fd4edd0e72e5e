/*
 * Notified when a device search starts and when cast devices are found.
 */
package com.hpplay.callback;

import com.hpplay.device.CastDevice;

import java.util.List;

public interface DeviceSearchListener {
    void onDevicesFound(List<CastDevice> devices);
    void onSearchStarted();
}
