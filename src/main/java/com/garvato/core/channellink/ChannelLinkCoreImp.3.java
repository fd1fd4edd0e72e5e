package com.garvato.core.channellink;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.util.LongSparseArray;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.sdkwrapper.login.LoginSdk;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.DateUtil;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint64;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.SessOneChat;
import com.garvato.core.channel.ChannelAppIdConfig;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelLoginUserPowerInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.ChannelUserInfo;
import com.garvato.core.channel.IChannelMicStateClient;
import com.garvato.core.channel.miccard.ChannelMicCardCore;
import com.garvato.core.channel.micinfo.IChannelMicCore;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.user.Gender;
import com.garvato.core.user.UserInfo;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ChannelLinkCoreImp extends AbstractBaseCore implements ChannelLinkCore {
    private long inTopMicInterval;
    private long inTopMicIntervalTotalTime;
    private long inTopMicStartTime;
    private boolean loginFlag = false;
    private int micCountdown = 0;



    private boolean micQueueActive;
    private boolean freeMicMode;

    /**
     * The first element is read as the uid of the current mic holder.
     */
    private List<Long> channelSidList;
    private ArrayList<Integer> adminUids;
    private List<ChannelInfo> channelInfoList;
    private IMediaCore mediaCore;
    private ChannelInfo currentChannelInfo;
    private ChannelLoginUserPowerInfo loginUserPowerInfo;

    private UiHandler mainHandler = new UiHandler(Looper.getMainLooper());

    private ChannelState channelState;
    /**
     * Keyed by uid.
     */
    private LongSparseArray<ChannelUserInfo> channelUserInfos = new LongSparseArray();

    @Override
    public boolean hasChannelVp() {
        return loginUserPowerInfo.isChannelVP(currentChannelInfo.topSid, currentChannelInfo.subSid);
    }

    /**
     * Zeroing and removing the task together stops the countdown where it stands.
     */
    private void resetMicCountdown() {
        micCountdown = 0;
        mainHandler.removeCallbacks(topMicIntervalTask);
    }

    /**
     * The countdown starts at 10 and its task runs at once. Removing first keeps a single queued
     * copy on restart.
     */
    private void startMicCountdown() {
        micCountdown = 10;
        mainHandler.removeCallbacks(topMicIntervalTask);
        mainHandler.post(topMicIntervalTask);
    }

    @Override
    public int getMicCountdown() {
        return this.micCountdown;
    }

    @Override
    public long getInTopMicInterval() {
        return this.inTopMicInterval;
    }

    public boolean isMicQueueActive() {
        return this.micQueueActive;
    }

    public boolean isFreeMicMode() {
        return this.freeMicMode;
    }



    private Runnable channelInfoRetryTask;


    /**
     * Closes the local mic when the current channel's rules no longer allow the user to speak.
     * With no channel info nothing happens. When isMicList is false, a non-admin in queue mode is
     * judged only on mobile live, not on queue position.
     */
    private void checkAdminCloseMic(boolean isMicList) {
        if ( currentChannelInfo != null ) {
            if ( currentChannelInfo.channelMode == ChannelInfo.ChannelMode.MicQueue_Mode ) {
                if ( !loginUserPowerInfo.isChannelAdmin(currentChannelInfo.topSid, currentChannelInfo.subSid) ) {
                    if ( isMicList ) {
                        // Non-admins in mic-queue mode keep the mic only while they head
                        // channelSidList or are broadcasting as mobile live; an empty queue means
                        // nobody holds the mic, so it closes.
                        if ( (channelSidList.size() == 0 || (channelSidList.size() > 0 && channelSidList.get(0).longValue() != LoginUtil.getUid()))
                                && !((IMobileLiveCore) ICoreManagerBase.getCore(IMobileLiveCore.class)).isLoginUserMobileLive() ) {
                            Logger.info("ChannelLinkCoreImp", "adminCloseMic: not micList", new Object[]{});
                            this.closeMic();
                        }
                    } else if ( !((IMobileLiveCore) ICoreManagerBase.getCore(IMobileLiveCore.class)).isLoginUserMobileLive() ) {
                        Logger.info("ChannelLinkCoreImp", "adminCloseMic: not isLoginUserMobileLive", new Object[]{});
                        this.closeMic();
                    }
                } else if ( (channelSidList.size() == 0 || channelSidList.size() > 0
                        && channelSidList.get(0).longValue() != LoginUtil.getUid()) && !((IMobileLiveCore) ICoreManagerBase.getCore(IMobileLiveCore.class)).isLoginUserMobileLive()
                        && !loginUserPowerInfo.isFreeVoice ) {
                    Logger.info("ChannelLinkCoreImp", "adminCloseMic: isFreeVoice", new Object[]{});
                    this.closeMic();
                }
            } else if ( !((IMobileLiveCore) ICoreManagerBase.getCore(IMobileLiveCore.class)).isLoginUserMobileLive() ) {
                Logger.info("ChannelLinkCoreImp", "adminCloseMic: not MicQueue_Mode", new Object[]{});
                this.closeMic();
            }
        }

    }

    /**
     * Applies the mic-list rules of checkAdminCloseMic.
     */
    private void adminCloseMic() {
        checkAdminCloseMic(true);
    }


    @Override
    public void openMic(boolean clearMode) {
        if ( !this.isMicOpened() ) {
            if ( this.getChannelMediaCore() != null && this.getChannelMediaCore().isOpenMic() ) {
                if ( this.getMediaCore() != null ) {
                    mediaCore.setFlashEnabled(clearMode);
                }

                Logger.info("ChannelLinkCoreImp", "openMic: sucesss", new Object[]{});
                // loginFlag is the only open/closed state isMicOpened reports. It is set only
                // after the channel media core confirms the open.
                this.loginFlag = true;
                // Clients hear of mic changes only while in a channel; the flag changes either
                // way.
                if ( this.channelState == ChannelState.In_Channel ) {
                    this.notifyClients(IChannelMicStateClient.class, "channelMicStateisOpen", new Object[]{currentChannelInfo});
                }
            } else {
                Logger.info("ChannelLinkCoreImp", "openMic: fail", new Object[]{});
            }
        } else {
            Logger.info("ChannelLinkCoreImp", "openMic: isMicphoneOpened is open", new Object[]{});
        }

    }

    @Override
    public void openMic() {
        this.openMic(false);
    }

    @Override
    public void closeMic() {
        if ( this.isMicOpened() ) {
            if ( this.getMediaCore() != null ) {
                mediaCore.toggleBeauty();
            }

            if ( this.getChannelMediaCore() != null && this.getChannelMediaCore().isCloseMic() ) {
                Logger.info("ChannelLinkCoreImp", "closeMic: success", new Object[]{});
            } else {
                Logger.info("ChannelLinkCoreImp", "closeMic: fail", new Object[]{});
            }

            // The flag clears even when the media core fails to close the mic. openMic differs: a
            // failed open leaves the flag false.
            this.loginFlag = false;
            if ( this.channelState == ChannelState.In_Channel ) {
                this.notifyClients(IChannelMicStateClient.class, "channelMicStateisColse", new Object[]{currentChannelInfo});
            }
        } else {
            Logger.info("ChannelLinkCoreImp", "closeMic: isMicphoneOpened  is close", new Object[]{});
        }

    }

    private void resetMicCore() {
        if ( this.getChannelMediaCore() != null ) {
            this.getChannelMediaCore().resetMic();
        }

    }

    private void resetMicCard() {
        ((ChannelMicCardCore) ICoreManagerBase.getCore(ChannelMicCardCore.class)).resetCard();
    }

    private void resetChannelMic() {
        ((IChannelMicCore) ICoreManagerBase.getCore(IChannelMicCore.class)).resetMic();
    }


    @Override
    public boolean isMicOpened() {
        return this.loginFlag;
    }


    /**
     * elapsedRealtime is monotonic and keeps counting in deep sleep, so wall-clock changes do not
     * skew the interval. The total keeps the starting value for later comparison with the
     * remaining interval.
     */
    private void startInTopMicIntervalClock(long inTopMicIntervalTime) {
        this.inTopMicStartTime = SystemClock.elapsedRealtime();
        this.inTopMicInterval = inTopMicIntervalTime;
        this.inTopMicIntervalTotalTime = inTopMicIntervalTime;
        this.mainHandler.removeCallbacks(this.inTopMicIntervalTask);
        // A zero or negative interval is stored but the clock task is not posted.
        if ( inTopMicIntervalTime > 0L ) {
            this.mainHandler.post(this.inTopMicIntervalTask);
        }

        Logger.info("ChannelLinkCoreImp", "startInTopMicIntervalClockTask--inTopMicInterval=" + this.inTopMicInterval + " inTopMicIntervalTotalTime = " + this.inTopMicIntervalTotalTime, new Object[]{});
    }

    /**
     * Only the remaining interval is zeroed; the start time and total keep their last values.
     */
    private void stopInTopMicIntervalClock() {
        this.inTopMicInterval = 0L;
        this.mainHandler.removeCallbacks(this.inTopMicIntervalTask);
        Logger.info("ChannelLinkCoreImp", "stopInTopMicIntervalClockTask", new Object[]{});
    }

    @Override
    public void sendMessage(ChannelSendRequest req) {
        try {
            if ( req != null ) {
                if ( LoginUtil.isLogin() ) {
                    String gender = null;
                    if ( ICoreManagerBase.getAccountCore().getLoginUserInfo() != null ) {
                        // The code goes out as decimal text, such as "1" for male.
                        gender = Integer.toString(this.getGenderCode(ICoreManagerBase.getAccountCore().getLoginUserInfo()));
                    }

                    // Without a known gender, the request's own extra data is sent instead
                    if ( StringUtils.isNullOrEmpty(gender) && req.extraData != null && req.extraData.length > 0 ) {
                        gender = new String(req.extraData);
                    }

                    YyLiveSdk.SdkChannelApi.getSdkChannel().sendMessage(req, gender);
                } else {
                    Logger.warn("ChannelLinkCoreImp", "sendMessage is not login", new Object[]{});
                }
            } else {
                Logger.warn("ChannelLinkCoreImp", "sendMessage req is null", new Object[]{});
            }
        } catch (Throwable e) {
            Logger.error("ChannelLinkCoreImp", e);
        }

    }

    /**
     * Female maps to 0, Male to 1, any other value to 2. A null gender throws here; in sendMessage
     * the catch-all logs it and nothing is sent.
     */
    private int getGenderCode(UserInfo userInfo) {
        return userInfo.gender.equals(Gender.Female) ? 0 : (userInfo.gender.equals(Gender.Male) ? 1 : 2);
    }

    public ArrayList<Integer> getAdminUids() {
        // Until adminUids is set, the last app IDs from ChannelAppIdConfig are returned instead.
        return this.adminUids == null ? ChannelAppIdConfig.getInstance().getLastAppIds() : this.adminUids;
    }

    public void requestSubChannelAdminList() {
        YyLiveSdk.SdkChannelApi.getSdkChannel().reqSubChannelAdminList(currentChannelInfo.topSid, currentChannelInfo.subSid);
    }

    private int chatCtrlRetryCount = 0;
    private Runnable chatCtrlRequestTask;

    private void requestChatCtrl() {
        // Without login or with a zero topSid, no request is sent and no retry is scheduled.
        if ( LoginUtil.isLogin() && currentChannelInfo.topSid != 0L ) {
            this.queryUserChatCtrl(LoginUtil.getUid());
            this.scheduleChatCtrlRequest();
            Logger.info("ChannelLinkCoreImp",
                    "sessUserChatCtrlReq  uid = " + LoginUtil.getUid() + " currentChannelInfo.topSid = " + currentChannelInfo.topSid + ", currentChannelInfo.subSid = " + currentChannelInfo.subSid,
                    new Object[0]);
        }

    }

    // Retries the chat control request after 6 s, at most twice, while no power info has arrived
    private void scheduleChatCtrlRequest() {
        // The task is built once and reused; stopChatCtrlRequest drops it, so the next chain
        // starts with a fresh task and a zero count.
        if ( this.chatCtrlRequestTask == null ) {
            this.chatCtrlRequestTask = new Runnable() {
                @Override
                public void run() {
                    ChannelLinkCoreImp.this.mainHandler.removeCallbacks(this);
                    if ( ChannelLinkCoreImp.this.loginUserPowerInfo.topSid == 0L && ChannelLinkCoreImp.this.chatCtrlRetryCount < 2 ) {
                        // The count resets only in stopChatCtrlRequest, so the cap covers the
                        // whole chain: one first request plus two retries, three requests in all,
                        // spaced 6 s apart.
                        ChannelLinkCoreImp.this.chatCtrlRetryCount = ChannelLinkCoreImp.this.chatCtrlRetryCount + 1;
                        ChannelLinkCoreImp.this.requestChatCtrl();
                        Logger.info("ChannelLinkCoreImp", "requestChannelsessUserChatCtrlReqRunnable", new Object[0]);
                    } else {
                        ChannelLinkCoreImp.this.stopChatCtrlRequest();
                    }

                }
            };
        }

        // Removing before posting keeps at most one pending copy, even when this is called again
        // before the 6 s elapse.
        this.mainHandler.removeCallbacks(this.chatCtrlRequestTask);
        this.mainHandler.postDelayed(this.chatCtrlRequestTask, 6000L);
    }

    private void stopChatCtrlRequest() {
        if ( this.chatCtrlRequestTask != null ) {
            Logger.info("ChannelLinkCoreImp", "stopRequestChannelsessUserChatCtrlReqRunnable", new Object[0]);
            this.mainHandler.removeCallbacks(this.chatCtrlRequestTask);
            this.chatCtrlRequestTask = null;
            this.chatCtrlRetryCount = 0;
        }

    }

    /**
     * Pending runs are removed but task references, the retry count and countdown values are kept,
     * unlike stopChatCtrlRequest.
     */
    private void cancelAllTasks() {
        if ( this.inTopMicIntervalTask != null ) {
            this.mainHandler.removeCallbacks(this.inTopMicIntervalTask);
        }

        if ( this.chatCtrlRequestTask != null ) {
            this.mainHandler.removeCallbacks(this.chatCtrlRequestTask);
        }

        if ( this.channelInfoRetryTask != null ) {
            this.mainHandler.removeCallbacks(this.channelInfoRetryTask);
        }

        if ( this.topMicIntervalTask != null ) {
            this.mainHandler.removeCallbacks(this.topMicIntervalTask);
        }

        if ( this.onlineCountTask != null ) {
            this.mainHandler.removeCallbacks(this.onlineCountTask);
        }

    }

    @Override
    public void requestMicStatus(boolean isDisableState) {
        if ( LoginUtil.isLogin() ) {
            Logger.info("ChannelLinkCoreImp",
                    "sessMicDisableReq userId = " + LoginUtil.getUid() + "topsic = " + currentChannelInfo.topSid, new Object[0]);
            // Mic requests address the top channel only; subSid is not sent.
            YyLiveSdk.SdkChannelApi.getSdkChannel().changeMicStatus(currentChannelInfo.topSid, isDisableState);
        } else {
            Logger.info("ChannelLinkCoreImp", "sessMicDisableReq userId is on login", new Object[0]);
        }

    }

    @Override
    public void requestMicLeave() {
        if ( LoginUtil.isLogin() ) {
            Logger.info("ChannelLinkCoreImp", "sessMicLeaveReq userId = " + LoginUtil.getUid(), new Object[0]);
            YyLiveSdk.SdkChannelApi.getSdkChannel().changeMicUser(currentChannelInfo.topSid, false);
        } else {
            Logger.info("ChannelLinkCoreImp", "sessMicLeaveReq userId is on login", new Object[0]);
        }

    }

    @Override
    public void requestMicJoin() {
        if ( LoginUtil.isLogin() ) {
            Logger.info("ChannelLinkCoreImp", "sessMicJoinReq userId = " + LoginUtil.getUid(), new Object[0]);
            YyLiveSdk.SdkChannelApi.getSdkChannel().changeMicUser(currentChannelInfo.topSid, true);
        } else {
            Logger.info("ChannelLinkCoreImp", "sessMicJoinReq userId is on login", new Object[0]);
        }

    }

    @Override
    public void requestKickOffMic(long uid) {
        if ( LoginUtil.isLogin() ) {
            YyLiveSdk.SdkChannelApi.getSdkChannel().changeMicUserByAdmin(uid, currentChannelInfo.topSid, false);
        } else {
            Logger.info("ChannelLinkCoreImp", "sessMicKickOffReq userId is on login", new Object[0]);
        }

    }

    @Override
    public void requestMicInvite(long userId) {
        if ( LoginUtil.isLogin() ) {
            YyLiveSdk.SdkChannelApi.getSdkChannel().changeMicUserByAdmin(userId, currentChannelInfo.topSid, true);
            Logger.info("ChannelLinkCoreImp", "sessMicTuorenReq " + userId, new Object[0]);
        } else {
            Logger.info("ChannelLinkCoreImp", "sessMicTuorenReq userId is on login", new Object[0]);
        }

    }

    @Override
    public void inviteChorusMic(long micUid, boolean isOK) {
        Logger.info("ChannelLinkCoreImp", "sessInviteChorusMicReq micUid = " + micUid + " isOK = " + isOK, new Object[0]);
        YyLiveSdk.SdkChannelApi.getSdkChannel().processMicInvited(micUid, currentChannelInfo.topSid, isOK);
    }

    // Builds the report on a background thread and sends it through the signal tunnel on the main thread
    private void sendMPJoinChannelReport(long uid, long topSid, long subSid) {
        // The writer is filled on the worker thread and read only in the main-thread runnable
        // posted after the last push, so the bytes are complete when sent.
        ProtoWriter writer = new ProtoWriter();
        Context context = AppConfig.getInstance().getAppContext();
        // This local handler shadows the field; both post to the main looper.
        UiHandler mainHandler = new UiHandler(Looper.getMainLooper());
        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Uint32 platIdValue = new Uint32(1);
                String verName = DateUtil.getVersionName(context);
                Uint64 uidValue = new Uint64(uid);
                String clientIp = NetworkUtil.getClientIp();
                // Wall-clock time, taken when the report is built on the worker, not when it is
                // sent.
                Uint64 timeValue = new Uint64(System.currentTimeMillis());
                Uint64 topSidValue = new Uint64(topSid);
                Uint64 subSidValue = new Uint64(subSid);
                // The push order fixes the payload layout: uint32, version, uid, IP, time, topSid,
                // subSid. Reordering these calls changes the bytes sent.
                writer.pushUint32(platIdValue);
                writer.pushString(verName);
                writer.pushUint64(uidValue);
                writer.pushString(clientIp);
                writer.pushUint64(timeValue);
                writer.pushUint64(topSidValue);
                writer.pushUint64(subSidValue);
                if ( !Logger.isLogLevelAboveDebug() ) {
                    Logger.debug("ChannelLinkCoreImp", "sendMPJoinChannelReport yyuid=" + uidValue.longValue() + ", clientIP=" + clientIp, new Object[0]);
                }

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread.
                        LoginSdk.SessionHolder.getLoginSdk().transmitDataViaSignalTunel("udbsafe.report", 256266, writer.toByteArray());
                    }
                }, 0L);
            }
        }, 0L);
    }

    @Override
    public long getCurrentMicUid() {
        long micUid;
        if ( this.channelSidList != null && this.channelSidList.size() > 0 ) {
            // The head of channelSidList is the current mic holder when the list is non-empty;
            // otherwise the mic core's micUid is used.
            micUid = this.channelSidList.get(0).longValue();
        } else {
            micUid = ((IChannelMicCore) ICoreManagerBase.getCore(IChannelMicCore.class)).getMicInfo().micUid;
            if ( micUid <= 0L ) {
                if ( this.mediaCore != null && this.mediaCore.getCurrentBitrate() > 0 ) {
                    micUid = this.mediaCore.getNetworkDelay();
                } else {
                    micUid = 0L;
                }
            }
        }

        return micUid;
    }

    @Override
    public ChannelUserInfo getChannelUserInfo(Long uid) {
        // Returns null for a null uid, an empty map or an unknown uid. The indexOfKey check keeps
        // absent keys apart from stored entries.
        return this.channelUserInfos != null && this.channelUserInfos.size() > 0 && uid != null && this.channelUserInfos.indexOfKey(uid.longValue()) >= 0 ? (ChannelUserInfo) this.channelUserInfos.get(uid.longValue()) : null;
    }

    @Override
    public void sendChannelOneChat(SessOneChat req) {
        try {
            // Checks run in order: in channel, logged in, request present. Each failure only logs
            // a warning.
            if ( this.channelState == ChannelState.In_Channel ) {
                if ( LoginUtil.isLogin() ) {
                    if ( req != null ) {
                        // A null power info counts as allowed to send. With text disabled, clients
                        // get code 7 and nothing is sent.
                        if ( this.loginUserPowerInfo != null && this.loginUserPowerInfo.disableText ) {
                            Logger.info("ChannelCore", "sendChannelOneChatOne currentChannelInfo.topSid = " + currentChannelInfo.topSid + ", currentChannelInfo.subSid = " + currentChannelInfo.subSid
                                    + "is disableText = " + this.loginUserPowerInfo.disableText, new Object[0]);
                            this.notifyClients(IChannelLinkClient.class, "onCurrentSendChannelOneChatOneAuth", new Object[]{Integer.valueOf(7)});
                        } else {
                            Logger.info("ChannelCore", "sendChannelOneChatOne currentChannelInfo.topSid = " + currentChannelInfo.topSid + ", currentChannelInfo.subSid = " + currentChannelInfo.subSid,
                                    new Object[0]);
                            YyLiveSdk.SdkChannelApi.getSdkChannel()
                                    .reqPrivateChat(req.targetUid, currentChannelInfo.topSid, req.message, req.getExtras());
                        }
                    } else {
                        Logger.warn("ChannelLinkCoreImp", "sendChannelOneChatOne sessOneChatReq is null", new Object[0]);
                    }
                } else {
                    Logger.warn("ChannelLinkCoreImp", "sendChannelOneChatOne sessOneChatReq is no login", new Object[0]);
                }
            } else {
                Logger.warn("ChannelLinkCoreImp", "sendChannelOneChatOne channelState is no inChannel", new Object[0]);
            }
        } catch (Throwable e) {
            Logger.error("ChannelLinkCoreImp", e);
        }

    }

    @Override
    public List<ChannelInfo> getChannelInfoList() {
        return this.channelInfoList;
    }

    private void releaseDisposable(Disposable disposable) {
        Logger.info("ChannelLinkCoreImp", "releaseDisposable", new Object[0]);
        // Null or already disposed handles are skipped, so repeated calls do nothing more.
        if ( disposable != null && !disposable.isDisposed() ) {
            disposable.dispose();
        }

    }
}
