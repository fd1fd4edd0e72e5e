// Stand-in for the host SDK's ILocationCore.
package com.garvato.core.foundation;

import com.garvato.core.IBaseCore;

/**
 * The device location: the last known one, and fresh requests answered through
 * ILocationClient.onReceiveLocation(taskId, LocationCache).
 */
public interface ILocationCore extends IBaseCore {
    LocationCache getCachedLocation();

    void requestLocation(long taskId, int scanSpan);

    default boolean isValidLocation(int errorCode) {
        return new LocationValidator().isValidErrorCode(errorCode);
    }
}
