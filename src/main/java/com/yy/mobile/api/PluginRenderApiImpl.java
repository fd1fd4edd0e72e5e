/*
 * Holds weak references to the camera view and to the host and guest basketball controllers, so
 * this API doesn't keep those objects alive, and answers whether the current live can take an
 * invitation. runBasketballAction picks the host or guest controller by asking the mobile-live
 * core whether the user is host, so the matching setter must have been called and its controller
 * must still be reachable. canBeInvited and getCantBeInvitedReason check the same five blocking
 * conditions in the same order. The reason method then adds checks on the live config type and
 * lianmai state.
 */
package com.yy.mobile.api;

import android.graphics.Rect;

import com.yy.mobile.liveapi.pk.PkStateCore;
import com.yy.mobile.liveapi.basketball.BasketballApi;
import com.yy.mobile.liveapi.stats.StatsApi;
import com.yy.mobile.sdkwrapper.video.camera.CameraSurfaceViewCompat;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.ui.basicgunview.uicore.IDanmuViewBasicClient;
import com.yy.mobile.ui.happybasketball.BasketballController;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelFlags;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.media.VideoStreamInfo;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class PluginRenderApiImpl extends BasketballApi {

    private static final String TAG = "PluginRenderApiImpl";

    private WeakReference<CameraSurfaceViewCompat> cameraViewRef = null;

    private WeakReference<BasketballController> hostBasketballRef = null;
    private WeakReference<BasketballController> guestBasketballRef = null;

    private boolean canBeInvitedFlag = false;

    @Override
    public void setCameraView(CameraSurfaceViewCompat view) {
        cameraViewRef = new WeakReference<>(view);
    }

    @Override
    public CameraSurfaceViewCompat getCameraView() {
        // Returns null when no view was ever set or the view has been garbage collected.
        if (cameraViewRef != null && cameraViewRef.get() != null) {
            return cameraViewRef.get();
        } else {
            return null;
        }
    }

    public void setHostBasketballController(BasketballController controller) {
        YLog.info(TAG, "setHostBasketballController");
        // A controller is stored only when no reference is held, so a second set call is ignored
        // until clearBasketballController runs for that side. A reference whose controller was
        // collected still blocks it.
        if (null == hostBasketballRef) {
            hostBasketballRef = new WeakReference<>(controller);
        }
    }

    public void setGuestBasketballController(BasketballController controller) {
        YLog.info(TAG, "setGuestBasketballController");
        if (null == guestBasketballRef) {
            guestBasketballRef = new WeakReference<>(controller);
        }
    }

    public void clearBasketballController(final boolean isHost) {
        YLog.info(TAG, "clearBasketballController isHost = %b", isHost);
        // isHost chooses the side to clear and the other side is left untouched. Clearing a side
        // that holds nothing does nothing.
        if (isHost && null != hostBasketballRef) {
            hostBasketballRef.clear();
            hostBasketballRef = null;
        } else if (!isHost && null != guestBasketballRef) {
            guestBasketballRef.clear();
            guestBasketballRef = null;
        }
    }

    @Override
    public int runBasketballAction(int actionId) {
        // Returns 0 after performAction runs and -1 when the needed side has no live controller.
        // For example, a guest call after only the host controller was set gives -1.
        int ret = -1;
        BasketballController controller = null;
        if (CoreFactory.getCore(IMobileLiveCore.class).isHost()) {
            if (null != hostBasketballRef && null != hostBasketballRef.get()) {
                controller = hostBasketballRef.get();
            } else {
                YLog.error(TAG, "host controller is null");
            }
        } else {
            if (null != guestBasketballRef && null != guestBasketballRef.get()) {
                controller = guestBasketballRef.get();
            } else {
                YLog.error(TAG, "guest controller is null");
            }
        }
        if (null != controller) {
            controller.performAction();
            ret = 0;
        }

        return ret;
    }

    @Override
    public boolean isCanBeInvitedFlag() {
        return canBeInvitedFlag;
    }

    @Override
    public void setCanBeInvitedFlag(boolean canBeInvitedFlag) {
        this.canBeInvitedFlag = canBeInvitedFlag;
    }

    @Override
    public boolean canBeInvited() {
        boolean canBeInvited = false;
        // All five blockers must be false and then the live config type must be SINGLE. For
        // example, a DOUBLE config with no blockers still returns false.
        if (!ICoreManagerBase.getCore(PkStateCore.class).isPkInProgress() && !ChannelFlags.getFirstFlag()
                && !ICoreManagerBase.getCore(StatsApi.class).isOpenModeDouble()
                && !ICoreManagerBase.getCore(StatsApi.class).isOpenModeSingle()
                && !ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isInTransChannel())
        {
            if (((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).type == LiveConfig.Type.SINGLE) {
                canBeInvited = true;
            }
        }

        YLog.info(TAG, (canBeInvited ? "canBeInvited true" : "canBeInvited false"));
        return canBeInvited;
    }

    @Override
    public String getCantBeInvitedReason() {
        // Checks run in priority order, and only the first match sets the reason, which is then
        // put into a fixed message sentence. If none match, the sentence is formatted around an
        // empty reason.
        String reason = "";
        if (ICoreManagerBase.getCore(PkStateCore.class).isPkInProgress()) {
            reason = "“欢乐斗”";
        } else if (ChannelFlags.getFirstFlag()) {
            reason = "录屏直播";
        } else if (ICoreManagerBase.getCore(StatsApi.class).isOpenModeDouble()) {
            reason = "外设直播";
        } else if (ICoreManagerBase.getCore(StatsApi.class).isOpenModeSingle()) {
            reason = "双手机直播";
        } else if (ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isInTransChannel()) {
            reason = "跨频道连麦";
        } else if (((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).type == LiveConfig.Type.DOUBLE) {
            reason = "双摄像头直播";
        } else if (((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).type == LiveConfig.Type.YYCONNECTOR) {
            reason = "投屏直播";
        } else if(((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).isLianmai()) {
            reason = "连麦直播";
        }

        YLog.info(TAG, "getCantBeInvitedReason: " + reason);
        return String.format("对方正在%s中，稍后再试", reason);
    }

    @Override
    public void setGuestDanMuLines(int lines, Rect validRect) {
        YLog.info(TAG, "setGuestDanMuLines: " + lines + ", " + validRect);
        // The line count and valid area go to danmu view clients as a notification; nothing comes
        // back to confirm delivery.
        ICoreManagerBase.notifyClients(IDanmuViewBasicClient.class, "setDanMuLines", lines, validRect);
    }

    @Override
    public boolean hasMultiCameraLive() {
        // An active trans-channel link counts as multi-camera before any stream is inspected.
        if(ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isTransChannelOn()) {
            return true;
        }

        List<VideoStreamInfo> streams = ICoreManagerBase.getMediaCore().getVideoStreams();
        // Only streams that are StreamInfo are inspected, since only they carry extra params. The
        // first one whose key-86 value equals 1 returns true.
        for(VideoStreamInfo stream : streams) {
            if(stream instanceof StreamInfo) {
                StreamInfo info = (StreamInfo) stream;
                Map<Short, Object> ext = info.extraParams;
                if(ext != null) {
                    // key 86 marks a stream from an additional camera
                    Integer value = (Integer) ext.get((short) 86);
                    if(value != null && value == 1) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean isHappyBasketballOpen() {
        // Basketball mode is read from the trans-channel core, not from whether a controller is
        // set.
        return ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isBasketballMode();
    }
}
