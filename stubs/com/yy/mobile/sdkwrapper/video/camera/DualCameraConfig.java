// Stand-in for the host SDK's DualCameraConfig.
package com.yy.mobile.sdkwrapper.video.camera;

public class DualCameraConfig {
}
