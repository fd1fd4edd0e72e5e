// Stand-in for the host's camera-switch store: the hosts (camera devices) this user may switch
// the live to; the stand-in knows none and never locks switching.
package com.yy.live.camera.store;

import java.util.ArrayList;
import java.util.List;

public class CameraSwitchHelper {
    public static final Holder INSTANCE = new Holder();

    private final List<Long> switchableCameras = new ArrayList<>();
    private boolean cameraSwitchLocked;

    public static class Holder {
        private final CameraSwitchHelper helper = new CameraSwitchHelper();

        public CameraSwitchHelper get() {
            return helper;
        }
    }

    public List<Long> getSwitchableCameras() {
        return switchableCameras;
    }

    public boolean canSwitchCamera(long hostUid) {
        return switchableCameras.contains(hostUid);
    }

    public boolean isCameraSwitchLocked() {
        return cameraSwitchLocked;
    }
}
