// Stand-in for the camera SDK's dual-camera layout: where the second camera's picture sits.
package com.yy.mobile.sdkwrapper.video.camera;

public class DualCameraConfig {
    public float maskRatio;
    public float smallRatio;

    public DualCameraConfig(float maskRatio, float smallRatio) {
        updateRatio(maskRatio, smallRatio);
    }

    public void updateRatio(float maskRatio, float smallRatio) {
        this.maskRatio = maskRatio;
        this.smallRatio = smallRatio;
    }
}
