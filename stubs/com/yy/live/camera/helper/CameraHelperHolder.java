// Stand-in for the host SDK's CameraHelperHolder.
package com.yy.live.camera.helper;

public class CameraHelperHolder {
}
