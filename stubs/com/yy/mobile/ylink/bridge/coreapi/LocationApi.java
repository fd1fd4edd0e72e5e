// Stand-in for the host app's location API (the device's location service).
package com.yy.mobile.ylink.bridge.coreapi;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.foundation.ILocationClient;
import com.garvato.core.foundation.LocationCache;

/**
 * The location is the one the host side has set (none at first). A request is answered with it through
 * ILocationClient.onReceiveLocation(taskId, location).
 */
public class LocationApi extends BaseApi {
    private volatile LocationCache location;

    /** Host side: the device's location. */
    public void setLocation(LocationCache location) {
        this.location = location;
    }

    public LocationCache getPersistCacheLocation() {
        return location;
    }

    public void getRealRecentLocation(long taskId, int type) {
        ICoreManagerBase.notifyClients(ILocationClient.class, "onReceiveLocation", taskId, location);
    }
}
