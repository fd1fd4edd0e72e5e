package com.yy.mobile.ui.meidabasicvideoview.uicore;

import android.widget.ImageView;

import com.garvato.core.IBaseCore;
import com.yy.mobile.ui.meidabasicvideoview.MediaVideoModeInfo;
import com.yy.mobile.ui.meidabasicvideoview.MediaVideoViewSite;

/**
 * The state shared by the channel's video view and the room pieces laid out around it: the video's layout mode and
 * site, the mic card, the user's stop and network prompt choices, and the loading state.
 */
public interface IMediaVideoBasicCore extends IBaseCore {

    MediaVideoModeInfo getMediaVideoModeInfo();

    /** Whether the mode info follows the stream (off while a room lays its video out itself). */
    void setMediaEnabled(boolean enabled);

    void setMicCardUrl(String micCardUrlPortrait, String micCardUrlLandscape, ImageView.ScaleType micCardScaleType);

    String getMicCardUrlPortrait();

    String getMicCardUrlLandscape();

    int getMicCardResourceLandscape();

    int getMicCardResourcePortrait();

    ImageView.ScaleType getMicCardScaleType();

    /** Whether the non-Wi-Fi tip is still to be shown. */
    boolean isConnectivityPromptEnabled();

    void setConnectivityPromptEnabled(boolean connectivityPromptEnabled);

    /** Whether the video stopped by itself (the anchor sends none). */
    boolean isVideoAutomaticallyStopped();

    /** Whether the non-Wi-Fi "leave or keep watching" choice is to be offered. */
    void setAutoSwitchEnabled(boolean autoSwitchEnabled);

    boolean isAutoSwitchEnabled();

    void setNoMaixuModeImageTopMicShow(boolean freeModeImageTopMic);

    boolean isNoMaixuModeImageTopMicShow();

    /** The screen y where the layers above the video begin: the video root's top plus the mode's top margin. */
    void setTopLayerOffset(int topLayerOffset);

    /** Whether the user stopped the video. */
    boolean getVideoStopFlag();

    void setVideoStopFlag(boolean stopSwitch);

    void notifyStopSwitch();

    MediaVideoViewSite getMediaVideoViewSite();

    void setMediaVideoViewSite(MediaVideoViewSite mediaVideoViewSite);

    void setSecondaryViewSite(MediaVideoViewSite secondaryViewSite);

    MediaVideoViewSite getSecondaryViewSite();

    boolean isLoadingVisible();

    void requestContentRecommend();

    /** Whether the user has swiped the room since joining it. */
    boolean isHaddScrollUserAction();

    void showLineChangeVideoLoading(boolean isLineChange);

    boolean isLineChangeLoading();

    int getTransChannelType();

    void setTransChannelType(int type);
}
