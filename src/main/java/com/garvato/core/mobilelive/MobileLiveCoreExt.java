package com.garvato.core.mobilelive;

import android.content.Context;

import com.yy.mobile.sdkwrapper.video.camera.DualCameraConfig;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.media.LiveMediaCoreApi;

/**
 * The anchor-side operations of the mobile-live core that the broadcast screens cast to.
 */
public interface MobileLiveCoreExt extends IMobileLiveCore {

    void requestAnchorSimpleAuth(AnchorAuthParam param);

    void setChannelKey(String channelKey);

    default void startAnchorAuth(AnchorAuthParam param) {
        requestAnchorAuth(param);
    }

    default String getLiveTitle() {
        return getMobileLiveInfo().title;
    }

    default DualCameraConfig getMaskInfo(Context context, boolean isAnchorLive, boolean reuseObj) {
        return createPreviewConfig(context, isAnchorLive, reuseObj);
    }

    default boolean isMirrorImageEnabled() {
        return ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).isMirrored();
    }

    default boolean isMirrorImageOn() {
        return isMirrorImageEnabled();
    }
}
