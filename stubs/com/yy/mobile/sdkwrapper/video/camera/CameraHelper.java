// Stand-in for the camera SDK's helper: this stand-in device has no camera.
package com.yy.mobile.sdkwrapper.video.camera;

import android.hardware.Camera;

public class CameraHelper {

    public static boolean isCameraAvailable(int facing) {
        return false;
    }

    public static void setCameraDisplayOrientation(int rotation, Camera camera, Camera.CameraInfo info) {
    }

    public static Camera openCamera(CameraFacing facing, CameraInfo cameraInfo) {
        return null;
    }

    public static void chooseBestAspectPreviewSize(int displayOrientation, int targetWidth, int targetHeight, Camera.Parameters parameters, double arg4, CameraResolutionMode arg5) {
    }

    public static PreviewSizeInfo getSpecialPreviewSize(String arg0, Camera.Size previewSize, CameraFacing facing) {
        return null;
    }
}
