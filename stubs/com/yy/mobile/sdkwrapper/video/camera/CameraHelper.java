// Stand-in for the camera SDK's helper: this stand-in device has no camera.
package com.yy.mobile.sdkwrapper.video.camera;

import android.hardware.Camera;

public class CameraHelper {

    public static boolean isCameraAvailable(int facing) {
        return false;
    }

    public static void setCameraDisplayOrientation(int rotation, Camera camera, Camera.CameraInfo info) {
    }

    public static Camera openCamera(YYCamera.CameraFacing facing, Camera.CameraInfo cameraInfo) {
        return null;
    }

    public static void chooseBestAspectPreviewSize(int displayOrientation, int targetWidth, int targetHeight,
                                                   Camera.Parameters parameters, double tolerance,
                                                   YYCamera.CameraResolutionMode mode) {
    }

    /** A preview size some device models need; none is known here. */
    public static YYCamera.PreviewSizeInfo getSpecialPreviewSize(String model, Camera.Size previewSize,
                                                               YYCamera.CameraFacing facing) {
        return null;
    }
}
