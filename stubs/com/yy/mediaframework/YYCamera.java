// Stand-in for the media framework's camera: no camera device is opened; facing, zoom and flash are kept as set.
package com.yy.mediaframework;

import android.view.MotionEvent;

import com.yy.mobile.sdkwrapper.video.camera.DualCameraConfig;

public class YYCamera {

    public enum CameraFacing {
        Front, Back
    }

    public enum CameraResolutionMode {
        CAMERA_RESOLUTION_RANGE_MODE, CAMERA_RESOLUTION_PRECISE_MODE
    }

    /** A preview size chosen for a device model. */
    public static class PreviewSizeInfo {
        public int width;
        public int height;

        public int getPreviewWidth() {
            return width;
        }

        public int getPreviewHeight() {
            return height;
        }
    }

    private static final YYCamera instance = new YYCamera();
    private CameraFacing facing = CameraFacing.Front;
    private float zoom = 1f;
    private boolean flashOn;
    private boolean open;
    private boolean dualCamera;

    protected YYCamera() {
    }

    public static YYCamera getInstance() {
        return instance;
    }

    public void changePreviewParameter2(int width, int height, int frameRate, CameraFacing facing, CameraResolutionMode mode) {
        this.facing = facing;
        open = true;
    }

    public CameraFacing getCameraFacing2() {
        return facing;
    }

    public boolean isCameraFront2() {
        return facing == CameraFacing.Front;
    }

    public void switchCamera() {
        facing = facing == CameraFacing.Front ? CameraFacing.Back : CameraFacing.Front;
    }

    public void switchCamera2() {
        switchCamera();
    }

    public void setCameraFlashMode2(boolean on) {
        flashOn = on;
    }

    public boolean isZoomSupport2() {
        return false;
    }

    public int getMaxZoom2() {
        return 1;
    }

    public float setZoom2(float scale) {
        zoom = Math.max(1f, Math.min(scale, getMaxZoom2()));
        return zoom;
    }

    public void handleFocusMetering2(MotionEvent event) {
    }

    public void startDualCameraLive2(int width, int height, int frameRate, DualCameraConfig config) {
        dualCamera = true;
        open = true;
    }

    public void closeDualCamera2() {
        dualCamera = false;
    }

    public void releaseCamera2() {
        open = false;
        dualCamera = false;
    }
}
