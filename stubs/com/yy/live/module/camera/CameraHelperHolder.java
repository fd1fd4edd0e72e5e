// Stand-in for the host SDK's CameraHelperHolder.
package com.yy.live.module.camera;

public class CameraHelperHolder {
}
