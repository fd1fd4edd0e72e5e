// Stand-in for the host SDK's CameraHelper.
package com.yy.mobile.sdkwrapper.video.camera;

public class CameraHelper {
}
