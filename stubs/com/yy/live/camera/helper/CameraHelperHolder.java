// Stand-in for the host's camera helper: its bus of camera state events and the list of cameras
// (hosts) the live may use; the stand-in has none, so every host is allowed.
package com.yy.live.camera.helper;

import com.yy.mobile.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CameraHelperHolder {
    /** The camera helper's own bus of camera state events. */
    public static final EventBus eventBus = EventBus.newInstance(16, "camera");

    public static final Store instance = new Store();

    public static class Store {
        private final CameraState state = new CameraState();

        public CameraState getState() {
            return state;
        }
    }

    public static class CameraState {
        private final List<Long> cameraList = new ArrayList<>();

        public List<Long> getCameraList() {
            return cameraList;
        }

        public boolean isCameraAllowed(long hostId) {
            return cameraList.isEmpty() || cameraList.contains(hostId);
        }
    }
}
