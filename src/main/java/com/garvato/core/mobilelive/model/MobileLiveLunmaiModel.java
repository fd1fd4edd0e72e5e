/*
 * Mic-queue mode model, in which the anchor must stay at the head of the channel mic queue. An
 * update whose head is not the logged-in uid, including an empty or null queue, posts
 * stopMobileLiveRunnable (reason 21) after 500 ms. Mic-state events for leaving, a kick and a
 * clear request stops with 22, 23 and 24. beforeFinish leaves the mic queue, and destroy resets
 * the core's queue state and drops any pending delayed stop before the base teardown.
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
import com.garvato.core.mobilelive.IMobileLiveCore;

import java.util.List;

public class MobileLiveLunmaiModel extends MobileLiveBaseModel{

    @Override
    public void beforeFinish() {
        Logger2.info("MobileLiveLunmaiModel", "beforeFinish", new Object[0]);
        ICoreManagerBase.getChannelLinkCore().leaveMicQueue();
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelMicQueue(List<Long> channelMicQueue, long activeTopSid, long activeSubSid, boolean forceUpdate) {
        Logger2.info("MobileLiveLunmaiModel", "updateCurrentChannelMicQueue " + channelMicQueue, new Object[0]);
        // Example: [me, other] does nothing, while [other, me] or [] posts the delayed stop.
        if (channelMicQueue == null || channelMicQueue.size() <= 0 || channelMicQueue.get(0).longValue() != LoginUtil.getUid()) {
            TaskScheduler.getInstance().postDelayed(stopMobileLiveRunnable, CHECK_DELAY_MS);
        }
    }

    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateisLeave(ChannelInfo ci) {
        Logger2.info("MobileLiveLunmaiModel", "channelMicStateisLeave ", new Object[0]);
        stopMobileLiveAfterRequest(22);
    }

    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateMicKickLeave(ChannelInfo ci, long uid) {
        Logger2.info("MobileLiveLunmaiModel", "channelMicStateMicKickLeave ", new Object[0]);
        // Acts only while logged in, and only when the kicked uid is not the logged-in user's.
        if (LoginUtil.isLogined() && LoginUtil.getUid() != uid) {
            stopMobileLiveAfterRequest(23);
        }
    }

    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateisClear(ChannelInfo ci) {
        Logger2.info("MobileLiveLunmaiModel", "channelMicStateisClear ", new Object[0]);
        stopMobileLiveAfterRequest(24);
    }

    @Override
    public void destroy() {
        Logger2.info("MobileLiveLunmaiModel", "destory", new Object[0]);
        // Resets the core state and removes the delayed stop before the base destroy.
        ICoreManagerBase.getCore(IMobileLiveCore.class).resetLunmai();
        TaskScheduler.getInstance().removeCallbacks(stopMobileLiveRunnable);
        super.destroy();
    }
}
