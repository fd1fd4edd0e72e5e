// Stand-in for the host SDK's ScreenSurfaceCallback.
package com.yy.mobile.sdkwrapper.video.screenlive;

public interface ScreenSurfaceCallback {
}
