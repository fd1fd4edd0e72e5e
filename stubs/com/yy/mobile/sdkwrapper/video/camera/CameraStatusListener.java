// Stand-in for the host SDK's CameraStatusListener.
package com.yy.mobile.sdkwrapper.video.camera;

public interface CameraStatusListener {
}
