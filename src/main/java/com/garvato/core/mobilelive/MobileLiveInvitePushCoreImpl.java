/*
 * Drives the anchor's invite-push flow over the ent protocol: one push-pop status query per live,
 * and anchor push requests that carry the saved cover. onStartLive resets the per-live state and
 * schedules queryPushPopRunnable after 1.5 seconds; the runnable queries only while living and not
 * yet queried. Responses and errors for this service type become IMobileLiveInvitePushClient
 * callbacks, with the locally stored source and push id passed back. onAnchorStopLiveResult
 * cancels the pending query and clears all state, including the cover.
 */
package com.garvato.core.mobilelive;

import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.mobilelive.MobileLiveInvitePushProtocol.AnchorLivePushReq;
import com.garvato.core.mobilelive.MobileLiveInvitePushProtocol.AnchorLivePushRsp;
import com.garvato.core.mobilelive.MobileLiveInvitePushProtocol.MethodName;
import com.garvato.core.mobilelive.MobileLiveInvitePushProtocol.QueryPushPopStatusReq;
import com.garvato.core.mobilelive.MobileLiveInvitePushProtocol.QueryPushPopStatusRsp;
import com.garvato.core.mobilelive.MobileLiveInvitePushProtocol.ServiceType;

public class MobileLiveInvitePushCoreImpl extends AbstractBaseCore implements IMobileLiveInvitePushCore,
        IMobileLiveInvitePushExt {

    /**
     * Set before the query is sent, so the delayed runnable does not query a second time in the
     * same live. It is volatile because the runnable also reads it when run by the task scheduler.
     */
    private volatile boolean pushPopQueried = false;
    /**
     * Holds the source given to queryPushPopStatus, not a server status; it is passed back in
     * every onQueryPushPopStatusRsp callback.
     */
    private int pushPopStatus = 0;
    private String liveCover = "";
    private String anchorPushId;

    public MobileLiveInvitePushCoreImpl() {
        super();
        // Registers the core for the @CoreEvent handlers below before the protocol is initialised.
        ICoreManagerBase.addClient(this);
        MobileLiveInvitePushProtocol.init();
    }

    @Override
    public void queryPushPopStatus(int source) {
        Logger2.info(this, "queryPushPopStatus : " + source);
        pushPopQueried = true;
        pushPopStatus = source;
        QueryPushPopStatusReq req = new QueryPushPopStatusReq();
        sendEntRequest(req);
    }

    @Override
    public void anchorLivePushReq(String anchorPushId) {
        Logger2.info(this, "anchorLivePushReq : " + anchorPushId);
        sendAnchorLivePushReq(anchorPushId, false);
    }

    @Override
    public void sendAnchorLivePushReq(String anchorPushId, boolean isAutoPush) {
        Logger2.info(this, "anchorLivePushReq : " + anchorPushId + "," + isAutoPush);
        this.anchorPushId = anchorPushId;
        AnchorLivePushReq req = new AnchorLivePushReq();
        req.anchorPushId = anchorPushId;
        req.liveCover = this.liveCover;

        // The extra flag is sent as the string 1 for an automatic push and 0 otherwise.
        req.extras.put("autoFlag", isAutoPush ? "1" : "0");

        sendEntRequest(req);
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol entProtocol) {
        // Only messages of this service type are handled; all others return here.
        if (!entProtocol.getServiceType().equals(ServiceType.MOBILE_LIVE_INVITE_PUSH)) {
            return;
        }

        Logger2.info(this, "onReceive : " + entProtocol);
        if (entProtocol.getMethodName().equals(MethodName.QUERY_PUSH_POP_STATUS_RSP)) {
            QueryPushPopStatusRsp queryPushPopStatusRsp = (QueryPushPopStatusRsp) entProtocol;
            notifyClients(IMobileLiveInvitePushClient.class, "onQueryPushPopStatusRsp", queryPushPopStatusRsp.result.intValue(), queryPushPopStatusRsp.pushPopStatus.intValue(), queryPushPopStatusRsp.anchorStatus.intValue(), queryPushPopStatusRsp.data, pushPopStatus, anchorPushId);
        } else if (entProtocol.getMethodName().equals(MethodName.ANCHOR_LIVE_PUSH_RSP)) {
            AnchorLivePushRsp rsp = (AnchorLivePushRsp) entProtocol;
            notifyClients(IMobileLiveInvitePushClient.class, "onAnchorLivePushRspRsp", rsp.result.intValue(), rsp.msg);
        }
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onError(IEntProtocol entProtocol, EntError error) {
        if (!entProtocol.getServiceType().equals(ServiceType.MOBILE_LIVE_INVITE_PUSH)) {
            return;
        }

        Logger2.info(this, "InvitePushCore onError" + error + "entProtocol" + entProtocol);
        if (entProtocol.getMethodName().equals(MethodName.QUERY_PUSH_POP_STATUS_REQ)) {
            // Errors report result 2 with zero statuses and a null data and push id, keeping the
            // same argument shape as a real response.
            notifyClients(IMobileLiveInvitePushClient.class, "onQueryPushPopStatusRsp", 2, 0, 0, null, pushPopStatus, null);
        } else if (entProtocol.getMethodName().equals(MethodName.ANCHOR_LIVE_PUSH_REQ)) {
            notifyClients(IMobileLiveInvitePushClient.class, "onAnchorLivePushRspRsp", 2, null);
        }
    }

    @Override
    public void setQueryingPushPop(boolean queryingPushPop) {
        pushPopQueried = queryingPushPop;
    }

    @Override
    public void saveLiveCover(String liveCover) {
        Logger2.info(this, "saveLiveCover:" + liveCover);
        // Null is stored as an empty string, so push requests never carry a null cover.
        this.liveCover = liveCover == null ? "" : liveCover;
    }

    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onStartLive() {
        Logger2.info(this, "onStartLive");
        // liveCover is not cleared here, so a cover saved before going live is still sent.
        this.pushPopStatus = 0;
        this.pushPopQueried = false;
        this.anchorPushId = null;
        TaskScheduler.getInstance().execute(queryPushPopRunnable, 1500L);
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onAnchorStopLiveResult(int result, long lEndTime, long ballotNum, long listenerNum) {
        Logger2.info(this, "onAnchorStopLiveResult : result=" + result + ",timeLength=" + lEndTime + ",ballotCount=" + ballotNum + ",guestCount=" + listenerNum);
        // Cancels a query still waiting from onStartLive, so it cannot run after the live ends.
        TaskScheduler.getInstance().removeTask(queryPushPopRunnable);
        this.pushPopStatus = 0;
        this.pushPopQueried = false;
        this.anchorPushId = null;
        this.liveCover = "";
    }

    private Runnable queryPushPopRunnable = new Runnable() {

        @Override
        public void run() {
            // Skips when the live has ended or the query already went out; otherwise it queries
            // with source 1.
            if (!ICoreManagerBase.getCore(IMobileLiveCore.class).isLiving() || pushPopQueried) {
                return;
            }
            queryPushPopStatus(1);
        }
    };
}
