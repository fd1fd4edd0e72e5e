// Stand-in for the host SDK's location core: no positioning, a request is answered with the location set last.
package com.garvato.core.foundation;

import com.garvato.core.AbstractBaseCore;

public class LocationCore extends AbstractBaseCore implements ILocationCore {
    private LocationCache cachedLocation;

    public void setLocation(LocationCache location) {
        cachedLocation = location;
    }

    @Override
    public LocationCache getCachedLocation() {
        return cachedLocation;
    }

    @Override
    public void requestLocation(long taskId, int scanSpan) {
        notifyClients(ILocationClient.class, "onReceiveLocation", taskId, cachedLocation);
    }
}
