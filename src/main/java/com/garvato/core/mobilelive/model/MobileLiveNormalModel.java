/*
 * Adds the ordinary mobile-live model's reactions to core events on top of its base model: mic and
 * channel mic-state events, video-state changes and mic-queue updates. One shared runnable acts as
 * a one-minute timeout that cancels the lian mai through ILianMaiCore. A Video_NULL state on the
 * first video view arms the timeout, a Video_Start state disarms it, and beforeFinish also disarms
 * it. The lian mai is also cancelled at once when the inviter's uid leaves the mic queue while the
 * own lian mai state is 1 or 2.
 */
package com.garvato.core.mobilelive.model;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.IChannelMicStateClient;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.media.IYYVideoView;
import com.garvato.core.mic.IMicClient;
import com.garvato.core.mobilelive.IMobileLiveCore;

import java.util.List;

public class MobileLiveNormalModel extends MobileLiveBaseModel {
    /**
     * 60 * 1000 = 60000 ms, so the timeout fires one minute after it is posted.
     */
    private static final int CANCEL_LIANMAI_DELAY_MS = 60 * 1000;

    /**
     * Kept as one instance for the model's lifetime, because removeRunnable must get the same
     * object that postDelayed was given in order to cancel it.
     */
    private Runnable cancelLianMaiRunnable = new Runnable() {
        @Override
        public void run() {
            Logger2.info(this, "cancelLianMaiByInviter", new Object[0]);
            ICoreManagerBase.getCore(ILianMaiCore.class).cancelLianMai();
        }
    };

    public MobileLiveNormalModel() {
        super();
    }

    @Override
    public void beforeFinish() {
        ICoreManagerBase.getChannelLinkCore().releaseLiveResources();
        // Drops any pending timeout so cancelLianMai cannot run after the live has finished.
        TaskScheduler.getInstance().removeRunnable(cancelLianMaiRunnable);
    }

    @Override
    public void afterFinish() {
        Logger2.info("MobileLiveNormalModel", "afterFinish", new Object[0]);
        // The channel is left only when the base model allows it, and that happens before the base
        // class's own afterFinish runs.
        if (canInvokeLeaveChannel()) {
            ICoreManagerBase.getChannelLinkCore().leaveChannel(); // 离开频道
        }
        super.afterFinish();
    }

    @CoreEvent(coreClientClass = IMicClient.class)
    public void notifyAnchorMobileLiveMic() {
        Logger2.info(this, "notifyAnchorMobileLiveMic leave mic", new Object[0]);
        stopMobileLiveAfterRequest(22);
    }

    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateisColse(ChannelInfo channelInfo) {
        // Outside a live, the mic-state event is ignored.
        if (ICoreManagerBase.getCore(IMobileLiveCore.class).isLiving()) {
            ICoreManagerBase.getChannelLinkCore().updateMicState(true);
        }
    }

    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onVideoChanged() {
        List<IYYVideoView> videoViews = ICoreManagerBase.getCore(IMediaCore.class).getVideoViews();
        // A null or empty list does nothing, and only the first view's state is checked.
        if ((videoViews != null) && (videoViews.size() > 0)) {
            if (videoViews.get(0).getVideoState() == IYYVideoView.VideoState.Video_Start) {
                // 收到视频播放消息，清除超时检测任务
                TaskScheduler.getInstance().removeRunnable(cancelLianMaiRunnable);
            }
            // Each Video_NULL event posts the runnable again for a fresh 60000 ms delay.
            if (videoViews.get(0).getVideoState() == IYYVideoView.VideoState.Video_NULL) {
                // 进入超时检测
                TaskScheduler.getInstance().postDelayed(cancelLianMaiRunnable, CANCEL_LIANMAI_DELAY_MS);
            }
        }
    }

    // 判断对方主动挂断连麦
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelMicQueue(List<Long> micList, long currentMicId, long topMicId, boolean isOnQueue) {
        Logger2.info(this, "updateCurrentChannelMicQueue  uid " + LoginUtil.getUid() + " micList " + micList, new Object[0]);
        // 自己个连麦的状态
        int conState = ICoreManagerBase.getCore(ILianMaiCore.class).getLianMaiState();
        // 如果自己是连麦请求状态
        if (2 == conState || 1 == conState) {
            long inviterId = ICoreManagerBase.getCore(ILianMaiCore.class).getInviterInfo().uid;
            // A null list, an empty list or a list without the inviter all cancel. For example,
            // with micList [100, 200] and inviter uid 300, cancelLianMai runs.
            if (null == micList || micList.size() <= 0 || !micList.contains(inviterId)) {
                Logger2.info(this, "cancelLianMaiByInviter", new Object[0]);
                ICoreManagerBase.getCore(ILianMaiCore.class).cancelLianMai();
            }
        }
    }
}
