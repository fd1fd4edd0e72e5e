/*
 * Runs one mobile live session and turns each stop trigger into at most one mobileLiveStopped
 * notification. Triggers come from core events such as link loss, server close broadcasts, kicks,
 * channel errors and publish failures, and from the phone call state. They take one of two routes:
 * stopMobileLiveImmediate stops the core and notifies at once, while stopMobileLiveAfterRequest
 * asks the server to stop and waits up to 5 s for onAnchorStopLiveResult, which carries the
 * recorded reason into the notification. Both routes call resetLiveState, and the flags
 * modelStopped and canStopAfterRequest make repeated stop calls harmless.
 */
package com.garvato.core.mobilelive.model;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.liveapi.game.GameCategoryCore;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.gift.GiftStickerListener;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.lianmai.LianMaiCoreExt;
import com.garvato.core.media.ILiveClient;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveModel;
import com.garvato.core.mobilelive.IMobileLiveStickerCore;
import com.garvato.core.mobilelive.MobileLiveMusicCore;
import com.garvato.core.mobilelive.MobileLiveProtocol;
import com.garvato.core.sticker.IMobileLiveStickerCoreEXT;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore2;

import java.util.HashMap;
import java.util.Map;

/**
 * Base model for one live session. On creation it registers as a core client, listens for phone
 * calls and, while in a channel, runs a keep-alive loop. Every stop path but destroy's ends in
 * stopLiveWithReasonAndExtras, which sends mobileLiveStopped.
 */
public class MobileLiveBaseModel implements IMobileLiveModel {

    private static final String TAG = "MobileLiveBaseModel";
    /**
     * Reason reported once the server answers a stop request. Only the first non-zero reason is
     * kept until destroy sets it back to 0, so a later request cannot replace it.
     */
    private int stopReasonAfterRequest;
    /**
     * Kick reasons compared in onKickOff; each one maps to its own immediate-stop code.
     */
    public static final int KICK_REASON_OTHER_LOGIN = 10;
    public static final int KICK_REASON_PASSWORD_CHANGED = 12;
    public static final int STOP_REASON_CHANNEL_KICK = 11;
    public static final int REASON_CODE_D = 13;

    /**
     * Delay before the first keep-alive tick, and before the delayed stops that subclasses post.
     */
    public static final int CHECK_DELAY_MS = 500;
    /**
     * Last code passed to stopMobileLiveImmediate, read by canInvokeLeaveChannel; destroy sets it
     * back to 0.
     */
    protected int stopReasonImmediate;
    /**
     * 用于判断 stopAfterRequest是否已经结束
     * */
    private Boolean canStopAfterRequest = true;
    /**
     * 防止重复通知 mobileLiveStopped
     */
    private boolean modelStopped = false;
    /**
     * Starts true, so the timeout runnable does nothing unless a request is outstanding. It is set
     * false when a stop request is sent and true when any result arrives.
     */
    private boolean anchorStopReceived = true;

    /**
     * Each run reports keep-alive 0 to the core and reposts itself 5 s later, so the loop keeps
     * going until cancelKeepAlive or destroy removes it.
     */
    private Runnable keepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            ICoreManagerBase.getCore(IMobileLiveCore.class).setKeepLive(0);
            TaskScheduler.getInstance().postDelayed(keepAliveRunnable, 5 * 1000);
        }
    };

    /**
     * Returns false here; a subclass may override it.
     */
    public boolean isKeepLive() {
        return false;
    }

    /**
     * Registers for core events and call state. The keep-alive loop starts here only if the
     * channel is already joined; otherwise onJoinChannelSuccess starts it.
     */
    public MobileLiveBaseModel() {
        Logger2.info(TAG,"MobileLiveBaseModel()", new Object[0]);
        ICoreManagerBase.addClient(this);
        TelephonyManager tm = (TelephonyManager)AppConfig.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
            TaskScheduler.getInstance().postDelayed(keepAliveRunnable, CHECK_DELAY_MS);
        }
        modelStopped = false;
    }

    @Override
    public void stopMobileLiveAfterRequest(int reason) {
        // Co-live state and live state are cleared on every call, but only one stop request is in
        // flight at a time, because the flag stays false until the 5 s timeout runnable runs.
        Logger2.info(TAG,"stopMobileLiveAfterRequest reason =" + reason, new Object[0]);
        ((LianMaiCoreExt)ICoreManagerBase.getCore(ILianMaiCore.class)).clearLianMaiState();
        if (canStopAfterRequest) {
            canStopAfterRequest = false;
            //5秒内没有收到结果则按超时处理
            TaskScheduler.getInstance().postDelayed(anchorStopTimeoutRunnable, 5 * 1000);
            // For example, a channel kick (11) followed later by a call (19) still reports 11,
            // because the first non-zero reason sticks.
            if (stopReasonAfterRequest == 0) {
                stopReasonAfterRequest = reason;
            }
            ICoreManagerBase.getCore(IMobileLiveCore.class).requestStopLive();
            // Cleared after the request is sent, so the timeout runnable can tell whether a result
            // came back within 5 s.
            anchorStopReceived = false;
            cancelKeepAlive();
        }
        resetLiveState();

    }

    @Override
    public void stopMobileLiveImmediate(int reasonCode, String reason) {
        // Stops without a server round trip: it records the code, stops the core, and notifies
        // with zero statistics and an empty extras map, unless the model was already stopped.
        Logger2.info(TAG, "stopMobileLiveImmediate reasonCode =" + reasonCode, new Object[0]);
        stopReasonImmediate = reasonCode;
        ICoreManagerBase.getCore(IMobileLiveCore.class).stopLive();
        stopLiveWithReason(reasonCode, reason, 0l, 0l, 0l);
        cancelKeepAlive();
        resetLiveState();
    }

    /**
     * Leaves modelStopped as it is, so a stop already notified is not notified again by a later
     * stop call.
     */
    void resetLiveState() {
        ICoreManagerBase.getCore(IMobileLiveCore.class).setMobileLiveState(false);
        if(ICoreManagerBase.getCore(GameCategoryCore.class).isConnected()){
            ICoreManagerBase.getCore(GameCategoryCore.class).stopConnect();
        }
        ICoreManagerBase.getCore(GameCategoryCore.class).resetState();
        ((IMobileLiveStickerCoreEXT)ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).clearStickers();
        ICoreManagerBase.getCore(GiftStickerListener.class).onStickerCleared();
        ICoreManagerBase.getCore(TransChannelLianMaiCore.class).cancelLianMaiWithType(TransChannelLianMaiCore2.CancelType.CO_LIVE_ENDED);
    }

    /**在 destroy() 中被调用*/
    public void beforeFinish() {
    }

    protected boolean canInvokeLeaveChannel() {
        // Returns false only when the last immediate-stop code is 31 or 34; 0, the value after
        // destroy, allows leaving.
        Logger2.info(TAG,"invokeLeaveChannel mStopMobileLiveImmediate= " + stopReasonImmediate, new Object[0]);

        return stopReasonImmediate != 31 && stopReasonImmediate != 34;
    }

    @Override
    public void destroy() {
        // Unregisters first, so no core event, not even the server's answer to the request below,
        // reaches this model during teardown. The subclass hooks run around the core teardown.
        Logger2.info(TAG, "destory", new Object[0]);
        ICoreManagerBase.removeClient(this);
        beforeFinish();
        // Cleared before stopMobileLiveAfterRequest(8), so 8 becomes the recorded reason. The 5 s
        // timeout that call may post is removed after it, so no stop is reported after teardown.
        stopReasonAfterRequest = 0;
        TelephonyManager tm = (TelephonyManager)AppConfig.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        TaskScheduler.getInstance().removeCallbacks(keepAliveRunnable);
        ICoreManagerBase.getCore(IMobileLiveCore.class).stopLive();
        stopMobileLiveAfterRequest(8);
        TaskScheduler.getInstance().removeCallbacks(anchorStopTimeoutRunnable);
        ICoreManagerBase.getCore(MobileLiveMusicCore.class).release();
        afterFinish();
        stopReasonImmediate = 0;
        ICoreManagerBase.getCore(GameCategoryCore.class).setScreenCapEnabled(false);
    }



    public void afterFinish() {
        Logger2.info(TAG,"afterFinish", new Object[0]);
    }

    /**
     * Same as stopLiveWithReasonAndExtras, with an empty extras map.
     */
    private void stopLiveWithReason(int reasonCode, String hintStr, long ownerBallot, long openTime, long flowerCount) {
        stopLiveWithReasonAndExtras(reasonCode, hintStr, ownerBallot, openTime, flowerCount, new HashMap<String, String>());
    }

    private void stopLiveWithReasonAndExtras(int reasonCode, String hintStr, long ownerBallot, long openTime, long flowerCount, Map<String, String> extraInfo) {
        Logger2.info(TAG, "stopLiveWithReason reasonCode =" + reasonCode + " hasModelStopped:" + modelStopped, new Object[0]);
        // Notifies once for this model. Removing the client here stops
        // further core events reaching this model.
        if (!modelStopped) {
            modelStopped = true;
            ICoreManagerBase.removeClient(this);
            ICoreManagerBase.notifyClients(IMobileLiveClient.class, "mobileLiveStopped", reasonCode, hintStr, ownerBallot, openTime, flowerCount, extraInfo);
        }
    }

    /**线路异常，断电等*/
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void anchorMobileLiveVideoLinkBroken() {
        // A broken video link ends the live at once with code 1.
        stopMobileLiveImmediate(1, "网络异常，请检查网络连接");
    }

    /**
     * 主播关闭直播的服务器广播事件
     */
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onAnchorStopLiveBroad(int closeLiveType, long liveTimeLen, long leftOpeningTime, long curPopularity, long todayPopularity, long yesterdayPopularity,
                                      String closeReason, String closeReasonTag, String normalExpireTime, String expiredNotice) {
        // Broadcasts are ignored while the core reports that no live is running.
        if (!ICoreManagerBase.getCore(IMobileLiveCore.class).isLiving()) {
            return;
        }
        // Maps the close type to a reason code. The statistics go in by position: todayPopularity
        // as ownerBallot, curPopularity as openTime and yesterdayPopularity as flowerCount.
        if (closeLiveType == MobileLiveProtocol.AnchorStopLiveBC.MANAGER_CLOSE.intValue() || closeLiveType == MobileLiveProtocol.AnchorStopLiveBC.OFFICIAL_CLOSE.intValue()) {
            stopLiveWithReason(2, closeReason, todayPopularity, curPopularity, yesterdayPopularity);
        } else if (closeLiveType == MobileLiveProtocol.AnchorStopLiveBC.REMOTE_CLOSE.intValue()) {
            stopLiveWithReason(4, closeReason, todayPopularity, curPopularity, yesterdayPopularity);
        } else if (closeLiveType == MobileLiveProtocol.AnchorStopLiveBC.SYSTEM_CLOSE.intValue()){
            // System close with no expiredNotice reports code 5 with normalExpireTime as the hint.
            // Otherwise it reports 25, with each "<br>" in the notice turned into a newline.
            if(TextUtils.isEmpty(expiredNotice)){
                stopLiveWithReason(5, normalExpireTime, todayPopularity, curPopularity, yesterdayPopularity);
            }else{
                stopLiveWithReason(25, expiredNotice.replace("<br>", "\n"), todayPopularity, curPopularity, yesterdayPopularity);
            }
        } else if (closeLiveType == MobileLiveProtocol.AnchorStopLiveBC.INAPPROPRIATE_CLOSE.intValue()) {
            stopLiveWithReason(33, expiredNotice, todayPopularity, curPopularity, yesterdayPopularity);
        } else{
            // Any close type not listed above reports -1, with expiredNotice as the hint.
            stopLiveWithReason(-1, expiredNotice, todayPopularity, curPopularity, yesterdayPopularity);
        }
    }

    /**
     * 推流失败时结束直播
     * */
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onCPublish(String desc, boolean isPublished) {
        // Only a failed publish stops the live, with code 25 and desc as the hint.
        if(!isPublished) {
            stopLiveWithReason(25, desc, 0l, 0l, 0l);
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onAnchorStopLiveResult(int result, long liveTimeLen, long curPopularity, long todayPopularity) {
        // Called with the server's answer or with the TIMEOUT result from
        // anchorStopTimeoutRunnable. The result only goes to the log, so a timeout is reported the
        // same way as an answer. With no recorded reason (0) nothing is notified.
        Logger2.info(TAG, "onAnchorStopLiveResult : result=" + result
                        + " ,timeLength=" + liveTimeLen + " ,ballotCount=" + curPopularity + " ,guestCount=" + todayPopularity
                        + " ,mStopMobileLiveAfterRequestReason=" + stopReasonAfterRequest
                , new Object[0]);
        anchorStopReceived = true;
        if (stopReasonAfterRequest != 0) {
            // Positional mapping: curPopularity goes in as ownerBallot, liveTimeLen as openTime
            // and todayPopularity as flowerCount.
            stopLiveWithReason(stopReasonAfterRequest, "", curPopularity, liveTimeLen, todayPopularity);
        }
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onKickOff(byte[] userdata, int reason) {
        // Reason 0 and REASON_CODE_D are ignored. Every other non-zero reason not matched above,
        // including STOP_REASON_CHANNEL_KICK, takes the ban branch.
        if (reason != 0) {
            if (reason == KICK_REASON_PASSWORD_CHANGED) {
                stopMobileLiveImmediate(9, "您的账号已被改密");
            } else if (reason == KICK_REASON_OTHER_LOGIN) {
                stopMobileLiveImmediate(10, "您的账号已在其他端登录");
            } else if (reason == REASON_CODE_D) {

            } else {
                // The kick payload is decoded with the platform default charset and shown inside
                // the ban hint.
                String banReason = "您因[" + new String(userdata) + "]被系统封号";
                stopMobileLiveImmediate(7, banReason);
            }
        }
    }

    /**
     * 被踢出频道时结束直播
     * */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onCurrentMultiKickNotify(String userdata) {
        // A channel kick goes through the server-request path with code 11.
        stopMobileLiveAfterRequest(STOP_REASON_CHANNEL_KICK);
    }

    @CoreEvent(coreClientClass = ILiveClient.class)
    public void onVideoPublishStatus(final int publishStatus) {
        // Any status other than 1 ends the live at once with code 14.
        if (publishStatus != 1) {
            stopMobileLiveImmediate(14, "直播发生异常，请重新开播。");
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        // Ignores null info and topSid 0. The live stops with 35 only when the channel being left
        // is the live's own cid.
        if (channelInfo == null || channelInfo.topSid == 0) {
            return;
        }

        if (channelInfo.topSid == ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveInfo().cid) {
            stopMobileLiveImmediate(35, "直播发生异常，请重新开播。");
        }
    }


    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onRequestJoinChannelError(ChannelInfo channelInfo, CoreError error) {
        // Error code 12 stops with 29; any other code, or a null error, stops with 15.
        if (error != null && error.code == 12) {
            stopMobileLiveImmediate(29, "频道不存在，请前往设置->开播频道设置绑定新的频道开播");
        } else {
            stopMobileLiveImmediate(15, "进频道失败，请重新开播。");
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onRequestJoinChannelTimeout(ChannelInfo channelInfo, CoreError error) {
        stopMobileLiveImmediate(16, "进频道超时，请重新开播。");
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        // Restarts the keep-alive loop 500 ms after each successful join.
        TaskScheduler.getInstance().postDelayed(keepAliveRunnable, CHECK_DELAY_MS);
    }

    private void cancelKeepAlive() {
        TaskScheduler.getInstance().removeCallbacks(keepAliveRunnable);
    }

    /**
     * Empty hook for subclasses.
     */
    public void onLiveTimeChanged(long lastTime, long currentTime){

    }

    /**
     * Runs 5 s after a stop request. If no result has arrived it feeds in a TIMEOUT result, so the
     * recorded reason is still reported, and then it allows a new request.
     */
    private Runnable anchorStopTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!anchorStopReceived){
                onAnchorStopLiveResult(MobileLiveProtocol.AnchorStopLiveRsp.TIMEOUT.intValue(), 0, 0, 0);
            }
            canStopAfterRequest = true;
        }
    };


    /**直播中接听电话时结束直播*/
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Only CALL_STATE_OFFHOOK acts. It goes through the manager singleton, so whichever
            // model is current requests a stop with 19; idle and ringing are ignored.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    MobileLiveModelManager.getInstance().stopModelAfterRequest(19);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    break;
            }
        }
    };

    /**
     * Requests a stop with 21 when run; subclasses post it after a delay.
     */
    protected Runnable stopMobileLiveRunnable = new Runnable() {
        @Override
        public void run() {
            stopMobileLiveAfterRequest(21);
        }
    };
}
