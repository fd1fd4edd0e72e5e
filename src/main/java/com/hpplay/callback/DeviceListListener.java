/*
 * Receives either a whole updated cast device list or one changed device with an int type code.
 */
package com.hpplay.callback;

import com.hpplay.device.CastDevice;

import java.util.List;

public interface DeviceListListener {
    void onDeviceListUpdated(List<CastDevice> devices);
    void onDeviceItemChanged(CastDevice device, int type);
}
