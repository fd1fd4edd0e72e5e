// Stand-in for the camera SDK's helper: the device has a virtual front and back camera; no real camera
// is opened and no frames are captured.
package com.yy.mobile.sdkwrapper.video.camera;

import android.hardware.Camera;

public class CameraHelper {

    public static boolean isCameraAvailable(int facing) {
        return facing == Camera.CameraInfo.CAMERA_FACING_FRONT || facing == Camera.CameraInfo.CAMERA_FACING_BACK;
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
