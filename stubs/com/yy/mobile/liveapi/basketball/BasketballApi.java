// Stand-in for the host live API library's BasketballApi (plug-in render).
package com.yy.mobile.liveapi.basketball;

import android.graphics.Rect;
import com.yy.mobile.sdkwrapper.video.camera.CameraSurfaceViewCompat;
import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

/**
 * Camera view and happy-basketball actions shared with the host's render plug-in.
 */
public abstract class BasketballApi extends BaseApi {

    public abstract void setCameraView(CameraSurfaceViewCompat view);

    public abstract CameraSurfaceViewCompat getCameraView();

    public abstract int runBasketballAction(int actionId);

    public abstract boolean isCanBeInvitedFlag();

    public abstract void setCanBeInvitedFlag(boolean canBeInvitedFlag);

    public abstract boolean canBeInvited();

    public abstract String getCantBeInvitedReason();

    public abstract void setGuestDanMuLines(int lines, Rect validRect);

    public abstract boolean hasMultiCameraLive();

    /** Whether the room's cross-channel link plays happy basketball. */
    public abstract boolean isHappyBasketballOpen();
}
