// Stand-in for the host SDK's callbacks on the surface the screen is captured into.
package com.yy.mobile.sdkwrapper.video.screenlive;

import android.view.Surface;

public interface ScreenSurfaceCallback {
    void onScreenSurfaceCreated(Surface surface);

    void onScreenSurfaceDestroyed(Surface surface);
}
