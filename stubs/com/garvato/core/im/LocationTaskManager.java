// Stand-in for the host SDK's LocationTaskManager.
package com.garvato.core.im;

/**
 * Gives each location request its task id.
 */
public class LocationTaskManager {
    private static final LocationTaskManager instance = new LocationTaskManager();

    public static LocationTaskManager getInstance() {
        return instance;
    }

    public long requestLocationTask() {
        return TaskIDUtil.getInstance().nextTaskId();
    }
}
