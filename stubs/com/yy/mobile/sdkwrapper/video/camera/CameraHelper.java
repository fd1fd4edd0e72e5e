// Stand-in for the camera SDK's helper: this stand-in device has no camera.
package com.yy.mobile.sdkwrapper.video.camera;

import android.hardware.Camera;

public class CameraHelper {

    public static boolean isCameraAvailable(int facing) {
        return false;
    }

    public static void setCameraDisplayOrientation(int rotation, Camera camera, Camera.CameraInfo info) {
    }
}
