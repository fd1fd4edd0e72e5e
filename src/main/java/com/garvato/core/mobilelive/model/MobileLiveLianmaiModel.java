/*
 * Co-live mode model: it stops co-live in the core before each base stop, and ends the live when
 * the anchor or the co-live partner drops out. Mic queue updates are handled asymmetrically: if
 * the anchor is in the queue without the partner, the live stops at once with 27. If the anchor is
 * missing, a stop with 27 waits 500 ms, and the next update cancels it. Cancel and invitee events
 * for the current channel request stops with 27 or 26. destroy removes any pending delayed stop
 * before the base teardown.
 */
package com.garvato.core.mobilelive.model;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.IChannelMicStateClient;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.lianmai.ILianMaiCore;

import java.util.List;

public class MobileLiveLianmaiModel extends MobileLiveBaseModel{
    @Override
    public void beforeFinish() {
        Logger2.info("MobileLiveLianmaiModel", "beforeFinish", new Object[0]);
        super.beforeFinish();
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelMicQueue(List<Long> channelMicQueue,
                                             long activeTopSid, long activeSubSid, boolean forceUpdate) {
        Logger2.info("MobileLiveLianmaiModel", "updateCurrentChannelMicQueue " + channelMicQueue, new Object[0]);
        long myUid = LoginUtil.getUid();
        long mLianMaiUid = ICoreManagerBase.getCore(ILianMaiCore.class).getLianMaiUid();
        // Each update first cancels a pending delayed stop, so a brief gap in the queue is
        // forgiven if the next update shows the anchor again.
        TaskScheduler.getInstance().removeCallbacks(stopLianmaiRunnable);
        // Example: [me, partner] does nothing, [me] stops at once with 27, and [] or null stops
        // with 27 after 500 ms unless another update arrives first.
        if (channelMicQueue != null && channelMicQueue.size() > 0 && channelMicQueue.contains(myUid)) {
            if (!channelMicQueue.contains(mLianMaiUid)) {
                stopMobileLiveAfterRequest(27);
            }
        } else {
            TaskScheduler.getInstance().postDelayed(stopLianmaiRunnable, CHECK_DELAY_MS);
        }
    }

    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateisLeave(ChannelInfo ci) {
        Logger2.info("MobileLiveLunmaiModel", "channelMicStateisLeave ", new Object[0]);
        stopMobileLiveAfterRequest(26);
    }

    /**
     * Acts only when the cancel is for the current channel's top and sub sid and was made by the
     * logged-in user.
     */
    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onCancelLianMai(long inviteUid, long cancelUid, long topSid, long subSid) {
        //主播自身取消连麦的相关信息
        if (ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid == topSid
                && ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().subSid == subSid
                && cancelUid == LoginUtil.getUid()) {
            stopMobileLiveAfterRequest(27);
        }
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onServerRespond(int type, long cancelUid, long underCancelUid, long topSid, long subSid) {
        Logger2.info(this, "onServerRespond type:" + type + ", inviter:" + cancelUid
                + ", invitee:" + underCancelUid + ", topcid:" + topSid + ", subcid:" + subSid, new Object[0]);
        // Requires the current channel's sids, the logged-in user as the invitee and response type
        // 4.
        if (ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid == topSid
                && ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().subSid == subSid
                && underCancelUid == LoginUtil.getUid()
                && type == 4) {
            stopMobileLiveAfterRequest(26);
        }
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onInviteeStopLianMai() {
        stopMobileLiveAfterRequest(26);
    }

    @Override
    public void stopMobileLiveAfterRequest(int reason) {
        // Co-live is stopped in the core before the base stop, on both stop routes.
        ICoreManagerBase.getCore(ILianMaiCore.class).stopLianMai();
        super.stopMobileLiveAfterRequest(reason);
    }

    @Override
    public void stopMobileLiveImmediate(int reasonCode, String hintStr) {
        ICoreManagerBase.getCore(ILianMaiCore.class).stopLianMai();
        super.stopMobileLiveImmediate(reasonCode, hintStr);
    }

    @Override
    public void destroy() {
        Logger2.info("MobileLiveLianmaiModel", "destory", new Object[0]);
        // The delayed stop is removed before the base teardown, so it cannot fire on a destroyed
        // model.
        TaskScheduler.getInstance().removeCallbacks(stopLianmaiRunnable);
        super.destroy();
    }

    protected Runnable stopLianmaiRunnable = new Runnable() {
        @Override
        public void run() {
            stopMobileLiveAfterRequest(27);
        }
    };

}
