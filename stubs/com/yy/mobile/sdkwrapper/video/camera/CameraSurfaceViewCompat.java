// Stand-in for the host SDK's CameraSurfaceViewCompat.
package com.yy.mobile.sdkwrapper.video.camera;

public class CameraSurfaceViewCompat {
}
