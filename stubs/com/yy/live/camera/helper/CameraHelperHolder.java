// Stand-in for the host SDK's CameraHelperHolder.
package com.yy.live.camera.helper;

import com.yy.mobile.EventBus;

public class CameraHelperHolder {
    /** The camera helper's own bus of camera state events. */
    public static final EventBus eventBus = EventBus.newInstance(16, "camera");
}
