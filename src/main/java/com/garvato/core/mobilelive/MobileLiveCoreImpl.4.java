package com.garvato.core.mobilelive;

import android.util.Log;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.HttpRequestParams;
import com.yy.mobile.http.ReportRequestImpl;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.liveapi.config.ConfigApi;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.ui.meidabasicvideoview.MediaVideoViewSite;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UriProvider;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.SessMultiKick;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.config.ConfigListener;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.jsonp.EntJSONPProtocol;
import com.garvato.core.media.ILiveClient;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.statistic.report.LiveStatisticCore;
import com.garvato.core.statistic.report.ChannelStatistic;
import com.garvato.core.statistic.report.JoinChannelStatistic;
import com.garvato.core.user.Gender;
import com.garvato.core.user.UserInfo;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动直播核心实现
 */
public class MobileLiveCoreImpl extends AbstractBaseCore implements ConfigApi, ConfigListener, MobileLiveCoreExt {
    /**
     * Read once when the class loads.
     */
    public static final boolean DEBUG_ENABLED = AppConfig.getInstance().isDebuggable();

    
    /**
     * Only logs; the gift mode is left unchanged, which lets the next join retry.
     */
    ErrorListener giftSwitchErrorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(RequestError e) {
            Logger2.error("MobileLiveCoreImpl", "mResponseGiftSwitchErrorListener error, e = ", e, new Object[0]);
        }
    };

    private MobileLiveLivingQuality livingQuality;
    /**
     * 转码结果查询失败是否已处理
     */
    private boolean transcodeErrorHandled = false;
    /**
     * 是否已启动预览
     */
    private boolean previewStarted = false;
    private String liveShowStatusContext = "";



    private MobileLiveInfo mobileLiveInfo;
    private boolean canApplyLianMai = true;
    private int applyCountdown = 0;

    private MobileLiveType liveType = MobileLiveType.NOT_LIVING;

    private GiftFunctionOnOrOffMode giftFunctionMode = GiftFunctionOnOrOffMode.GIFT_FUNCTION_MODE_UNKNOW;

    private GiftAnimationFunctionOnOrOffMode giftAnimationFunctionMode = GiftAnimationFunctionOnOrOffMode.GIFT_ANIMATION_FUNCTION_MODE_UNKNOW;

    /**
     * 主播视频连麦位置
     */
    private MediaVideoViewSite videoViewSite = new MediaVideoViewSite();

    /**
     * Single calls are synchronized, but iterating over the map still needs a lock on the map
     * itself.
     */
    private Map<Long, Long> pendingTimes = Collections.synchronizedMap(new HashMap<>());

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onError(IEntProtocol protocol, EntError e) {
        Uint32 maxType = protocol.getMaxType();
        Uint32 minType = protocol.getMinType();
        // Errors whose protocol lacks either type are dropped without any callback. Each branch
        // below answers the waiting client through the same callback as the success path, with
        // fixed failure values.
        if (maxType != null && minType != null) {
            if (maxType.equals(MobileLiveProtocol.MsgMaxType.MOBILE_LIVE)) {
                if (minType.equals(MobileLiveProtocol.MsgMinType.ANCHOR_SIMPLE_AUTH_REQ)) {
                    Logger2.info("MobileLiveCoreImpl",
                            "onError: AnchorSimpleAuthReq  = " + (MobileLiveProtocol.AnchorSimpleAuthReq) protocol,
                            new Object[0]);
                    notifyClients(IMobileLiveClient.class, "onGetAnchorSimpleAuth", new Object[]{100});
                } else if (minType.equals(MobileLiveProtocol.AnchorAuthReq.MIN_TYPE)) {
                    ((LiveStatisticCore) StatisticManager.getInstance().getStatistic(LiveStatisticCore.class)).reportFailure();
                    MobileLiveProtocol.AnchorAuthReq req = (MobileLiveProtocol.AnchorAuthReq) protocol;
                    Logger2.info("MobileLiveCoreImpl", "onError: AnchorAuthReq  = " + req.toString(), new Object[0]);
                    String msg = "";
                    String timestamp = "";
                    // msg and timestamp pass through from the request's extendInfo and stay empty
                    // when it is absent.
                    if (req.extendInfo != null) {
                        msg = (String) req.extendInfo.get("msg");
                        timestamp = (String) req.extendInfo.get("timestamp");
                    }
                    notifyClients(IMobileLiveClient.class, "onGetAnchorAuth", new Object[]{100L, -1, msg, timestamp, "", 0, 0});
                } else if (minType.equals(MobileLiveProtocol.MsgMinType.LIVE_SHOW_STATUS_REQ)) {
                    // Cleared on failure, as clearLiveState does, so no stale status context
                    // remains.
                    liveShowStatusContext = "";
                    if (DEBUG_ENABLED && !Logger2.isLogDisabled()) {
                        Logger2.debug("MobileLiveCoreImpl", "onError: LiveShowStatusReq  = " + e.toString(), new Object[0]);
                    }
                    notifyClients(IMobileLiveClient.class, "onRequestLiveShowStatus",
                            new Object[]{MobileLiveProtocol.LiveShowStatusRsp.RESULT_FAILED.intValue(), new MobileLiveInfo()});
                } else if (minType.equals(MobileLiveProtocol.MsgMinType.ANCHOR_STOP_LIVE_REQ)) {
                    if (DEBUG_ENABLED && !Logger2.isLogDisabled()) {
                        Logger2.debug("MobileLiveCoreImpl", "onError: AnchorStopLiveReq  = " + e.toString(), new Object[0]);
                    }
                    notifyClients(IMobileLiveClient.class, "onAnchorStopLiveResult",
                            new Object[]{MobileLiveProtocol.AnchorStopLiveRsp.RESULT_FAILED.intValue(), 0, 0, 0});
                } else if (minType.equals(MobileLiveProtocol.MsgMinType.ANCHOR_HEART_BEAT_REQ)) {
                    Logger2.info(IMobileLiveClient.class, "onError:onAnchorSendHeartBeatResult" + e.toString(),
                            new Object[0]);
                } else if (minType.equals(MobileLiveProtocol.QueryVideoUrlReq.MIN_TYPE)) {
                    Logger2.info("MobileLiveCoreImpl", "onError: getReplayInfos  = " + e, new Object[0]);
                    notifyClients(IMobileLiveClient.class, "onGetReplayInfos", new Object[]{-1, "", "", 0});
                } else if (minType.equals(MobileLiveProtocol.MsgMinType.ANCHOR_ALTER_TITLE_REQ)) {
                    Logger2.info("MobileLiveCoreImpl", "onError: ANCHOR_ALTER_TITLE_REQ  = " + e, new Object[0]);
                    notifyClients(IMobileLiveClient.class, "onSetMobileLiveTitle",
                            new Object[]{MobileLiveProtocol.AnchorAlterTitleRsp.RESULT_FAILED.intValue(), ""});
                } else if (minType.equals(MobileLiveProtocol.MsgMinType.GET_BS2TOKEN_REQ)) {
                    Logger2.info("MobileLiveCoreImpl", "onError: GET_BS2TOKEN_REQ rsp =  " + e, new Object[0]);
                    notifyClients(IMobileLiveClient.class, "onGetBs2TokenRsp", new Object[]{-1, 0, ""});
                } else if (minType.equals(MobileLiveProtocol.MsgMinType.QUERY_LIVE_SET_RECORD_REQ)) {
                    Logger2.info("MobileLiveCoreImpl", "onError: QUERY_LIVE_SET_RECORD_REQ rsp =  " + e, new Object[0]);
                    notifyClients(IMobileLiveClient.class, "onGetLiveSetRecord", new Object[]{-1, null});
                } else if (minType.equals(MobileLiveProtocol.MsgMinType.GET_USER_LIVE_CONTEXT_REQ)) {
                    Logger2.info("MobileLiveCoreImpl", "onError: GET_USER_LIVE_CONTEXT_RSP rsp =  " + e, new Object[0]);
                    notifyClients(IMobileLiveClient.class, "onGetUserLiveContext", new Object[]{-1, 0, 0, 0});
                }
            } else if (maxType.equals(MobileLiveForbidProtocol.MsgMaxType.FORBID)) {
                if (minType.equals(MobileLiveForbidProtocol.MsgMinType.FORBID_REQ)) {
                    MobileLiveForbidProtocol.ForbidReq forbidReq = (MobileLiveForbidProtocol.ForbidReq) protocol;
                    Logger2.info("MobileLiveCoreImpl", "onError: ForbidReq  = " + forbidReq.toString(), new Object[0]);
                    notifyClients(IMobileLiveClient.class, "onForbidUserSendMsgRsp",
                            new Object[]{-1, forbidReq.uid.longValue(), forbidReq.forbidFlag});
                }
            } else if (maxType.equals(EntJSONPProtocol.MsgMaxType.JSONP)
                    && protocol.getMinType().equals(EntJSONPProtocol.MsgMinType.MOB_TRANSCODE_REQ)) {
                Logger2.warn("MobileLiveCoreImpl", "onReceiveJSONP transcodingInfo entError" + e + "entProtocol=" + protocol,
                        new Object[0]);
                // Failure handling for the transcode-result query runs at most once.
                // clearLiveState does not reset this flag, and nothing in this class rearms it.
                if (!transcodeErrorHandled) {
                    try {
                        if (new JSONObject(((EntJSONPProtocol.MobTranscodeJSONPReq) protocol).getJsonMsg())
                                .getString("uri").equals("/mobtranscode/getTranscodeResultMob")) {
                            ((ChannelStatistic) StatisticManager.getInstance().getStatistic(ChannelStatistic.class)).reportFailure();
                            transcodeErrorHandled = true;
                            handleTranscodeQueryFailure();
                        }
                    } catch (JSONException e1) {
                        Log.e("MobileLiveCoreImpl", "Empty Catch on onError", e1);
                    }
                }
            } else if (maxType.equals(MobileLiveProtocol.MsgMaxType.MOBILE_LIVE_SHARE)) {
                if (minType.equals(MobileLiveProtocol.MsgMinType.SHARE_RECORD_REQ)) {
                    Logger2.info("MobileLiveCoreImpl",
                            "onError: shareRecordReq  = " + ((MobileLiveProtocol.ShareRecordReq) protocol).toString(),
                            new Object[0]);
                }
            } else if (maxType.equals(MobileLiveProtocol.MsgMaxType.MOBILE_LIVE_REPLAY)) {
                if (minType.equals(MobileLiveProtocol.MsgMinType.QUERY_USER_REPLAY_LIST_REQ)) {
                    notifyClients(IMobileLiveClient.class, "onQueryUserReplayListError", new Object[]{e});
                }
            } else if (maxType.equals(MobileLiveProtocol.MsgMaxType.MOBILE_LIVE_DESCANT)
                    && minType.equals(MobileLiveProtocol.MsgMinType.DESCANT_REQ)) {
                Logger2.info("MobileLiveCoreImpl", "onError: requestDescant " + protocol, new Object[0]);
            }
        }
    }

    /**
     * 连麦申请倒计时，每秒减一，结束后恢复可申请；seconds 不大于 0 时置为 -1
     */
    public void startApplyLianMaiCountdown(int seconds) {
        // Applying is blocked at once, and only a tick that brings the counter to zero lifts the
        // block.
        canApplyLianMai = false;
        if (seconds > 0) {
            applyCountdown = seconds;
            TaskScheduler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Every pending tick decrements the same field, and a tick that finds it at
                    // zero does nothing. With seconds = 3 the counter reads 2, 1, 0 at 1, 2 and 3
                    // seconds, and applying reopens at 3 seconds.
                    if (applyCountdown != 0) {
                        --applyCountdown;
                        if (applyCountdown > 0) {
                            TaskScheduler.getInstance().postDelayed(this, 1000L);
                        } else if (applyCountdown == 0) {
                            canApplyLianMai = true;
                            applyCountdown = 0;
                        } else if (applyCountdown == -1) {
                            canApplyLianMai = false;
                            applyCountdown = -1;
                        }
                    }
                }
            }, 1000L);
        } else {
            // With seconds of zero or less no tick is posted, so applying stays blocked until a
            // later call with a positive count finishes. -1 marks this state.
            applyCountdown = -1;
        }
    }

    public GiftFunctionOnOrOffMode getGiftFunctionMode() {
        return giftFunctionMode;
    }

    @Override
    public GiftAnimationFunctionOnOrOffMode getGiftAnimationFunctionMode() {
        return giftAnimationFunctionMode;
    }

    /**
     * 根据帧率、码率和丢包率更新直播质量并通知
     */
    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onVideoQualityNotify(int frameRate, int bitRate, int lossRate) {
        // Quality comes only from these thresholds. Frame rate at most 30, bit rate at most 600
        // and loss above 5 enter the first branch; anything else is BAD. For example, 60, 500, 10
        // gives BAD, and so does 25, 500, 5.
        if (frameRate <= 30 && bitRate <= 600 && lossRate > 5) {
            // Inside the first branch, frame rate in 6..30 or bit rate in 201..600 gives NORMAL.
            // Only frame rate at most 5 together with bit rate at most 200 gives GOOD. For
            // example, 25, 500, 10 is NORMAL and 4, 150, 10 is GOOD.
            if ((frameRate <= 30 && frameRate > 5) || (bitRate <= 600 && bitRate > 200)) {
                // Clients hear only changes. A null quality, as after clearLiveState, makes the
                // first report always notify.
                if ((livingQuality == null ? true
                        : livingQuality != MobileLiveLivingQuality.MOBILE_LIVE_LIVING_QUALITY_NORMAL)) {
                    livingQuality = MobileLiveLivingQuality.MOBILE_LIVE_LIVING_QUALITY_NORMAL;
                    notifyClients(IMobileLiveClient.class, "mobileLiveQualityNotify",
                            new Object[]{MobileLiveLivingQuality.MOBILE_LIVE_LIVING_QUALITY_NORMAL});
                }
            } else {
                if (livingQuality == null ? true
                        : livingQuality != MobileLiveLivingQuality.MOBILE_LIVE_LIVING_QUALITY_GOOD) {
                    livingQuality = MobileLiveLivingQuality.MOBILE_LIVE_LIVING_QUALITY_GOOD;
                    notifyClients(IMobileLiveClient.class, "mobileLiveQualityNotify",
                            new Object[]{MobileLiveLivingQuality.MOBILE_LIVE_LIVING_QUALITY_GOOD});
                }
            }
        } else {
            if (livingQuality == null ? true
                    : livingQuality != MobileLiveLivingQuality.MOBILE_LIVE_LIVING_QUALITY_BAD) {
                livingQuality = MobileLiveLivingQuality.MOBILE_LIVE_LIVING_QUALITY_BAD;
                notifyClients(IMobileLiveClient.class, "mobileLiveQualityNotify",
                        new Object[]{MobileLiveLivingQuality.MOBILE_LIVE_LIVING_QUALITY_BAD});
            }
        }
    }

    @CoreEvent(coreClientClass = ILiveClient.class)
    public void onPreviewStartSuccess() {
        Logger2.info("MobileLiveCoreImpl", "onPreviewStartSuccess", new Object[0]);
        previewStarted = true;
        // Requires mobileLiveInfo to be set. If no anchor is known yet, the logged-in user who
        // started the preview becomes the anchor.
        if (mobileLiveInfo.anchorUid == 0L) {
            setAnchorUid(LoginUtil.getUid());
        }
    }

    @CoreEvent(coreClientClass = ILiveClient.class)
    public void onVideoLinkConnection() {
        Logger2.info("MobileLiveCoreImpl", "VideoLinkConnection mCurrentMobileLiveInfo.anchorUid:" + mobileLiveInfo.anchorUid
                + "  LoginUtil.getUid():" + LoginUtil.getUid(), new Object[0]);
        // Only the anchor's own device arms these timers. The positive check keeps an unset anchor
        // uid of 0 from matching. The loss notifier fires after 1 second and the broken-link task
        // after 70 seconds, unless onVideoLinkConnected or clearLiveState removes them first.
        if (mobileLiveInfo.anchorUid > 0 && mobileLiveInfo.anchorUid == LoginUtil.getUid()) {
            Logger2.info("MobileLiveCoreImpl", "VideoLinkConnection postDelay anchorHasNoVideoLinkNeedStopTask", new Object[0]);
            TaskScheduler.getInstance().postDelayed(publishLossNotifier, 1000);
            TaskScheduler.getInstance().postDelayed(anchorLinkBrokenTask, 70 * 1000);
        }
    }

    @CoreEvent(coreClientClass = ILiveClient.class)
    public void onVideoLinkConnected() {
        // Connecting within 1 second cancels both. Between 1 and 70 seconds, only the broken-link
        // task is still pending and gets cancelled.
        if (mobileLiveInfo.anchorUid > 0 && mobileLiveInfo.anchorUid == LoginUtil.getUid()) {
            Logger2.info("MobileLiveCoreImpl", "VideoLinkConnected remove anchorHasNoVideoLinkNeedStopTask", new Object[0]);
            TaskScheduler.getInstance().remove(publishLossNotifier);
            TaskScheduler.getInstance().remove(anchorLinkBrokenTask);
        }
    }

    private int getGenderCode(UserInfo userInfo) {
        // Female maps to 0, Male to 1, any other value to 2. gender must not be null.
        return userInfo.gender.equals(Gender.Female) ? 0
                : (userInfo.gender.equals(Gender.Male) ? 1 : 2);
    }

    /**
     * 加入主播频道，subSid 为 0 时使用 topSid
     * @param topSid
     * @param subSid
     */
    @Override
    public void joinAnchorChannel(long topSid, long subSid) {
        // A subSid of 0 means the top channel itself, so (1234, 0) joins (1234, 1234).
        if(subSid == 0){
            subSid = topSid;
        }
        ICoreManagerBase.getChannelLinkCore().joinChannel(topSid, subSid, "3", "0", null);
        ((JoinChannelStatistic) StatisticManager.getInstance().getStatistic(JoinChannelStatistic.class)).reportStart();
    }

    @Override
    public void kickMultiSession(long topSid, long subSid, SessMultiKick kick) {
        // Unlike joinAnchorChannel, subSid is passed as given.
        ICoreManagerBase.getChannelLinkCore().joinChannelWithKick(topSid, subSid, kick, "3", "0", null);
    }

    @Override
    public ChannelInfo getChannelInfo() {
        return ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
    }

    @Override
    public MobileLiveInfo getMobileLiveInfo() {
        return mobileLiveInfo;
    }

    @Override
    public void setAnchorUid(long uid) {
        Logger2.info("MobileLiveCoreImpl", "setMobileLiveAnchorUid " + uid, new Object[0]);
        // Zero, negative and unchanged uids are ignored, so repeated calls do no profile work.
        if (uid > 0 && uid != mobileLiveInfo.anchorUid) {
            mobileLiveInfo.anchorUid = uid;
            IProfileCore coreProfile = (IProfileCore) ICoreManagerBase.getCore(IProfileCore.class);
            EntUserInfo userInfo = coreProfile.getEntUserInfo(uid);
            // With no cached profile, isAnchor keeps its previous value while the profile is
            // requested.
            if (userInfo != null) {
                mobileLiveInfo.isAnchor = userInfo.userType == 1;
            } else {
                coreProfile.requestEntUserInfo(uid);
            }
        }
    }

    @Override
    public void setProgramId(String programId) {
        mobileLiveInfo.programId = programId;
    }

    @Override
    public ChannelState getChannelState() {
        return ICoreManagerBase.getChannelLinkCore().getChannelState();
    }

    @Override
    public void clearLiveState() {
        // transcodeErrorHandled, the gift modes and the apply countdown are not reset here.
        videoViewSite = new MediaVideoViewSite();
        liveType = MobileLiveType.NOT_LIVING;
        previewStarted = false;
        livingQuality = null;
        mobileLiveInfo.reset();
        pendingTimes.clear();
        SendMessageFilter.getInstance().reset();
        // Removing both timers stops a pending link-loss callback from firing after the live
        // session is cleared.
        TaskScheduler.getInstance().remove(publishLossNotifier);
        TaskScheduler.getInstance().remove(anchorLinkBrokenTask);
        liveShowStatusContext = "";
    }

    public void leaveChannel() {
        Logger2.info("MobileLiveCoreImpl", "leaveChannel", new Object[0]);
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
    }

    /** The anchor link's been broken task. */
    private Runnable anchorLinkBrokenTask = new Runnable() {
        @Override
        public void run() {
            notifyClients(IMobileLiveClient.class, "anchorMobileLiveVideoLinkBroken", new Object[0]);
        }
    };

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        // Join handling runs only once an anchor uid is known; joins without one report nothing.
        if (mobileLiveInfo != null && mobileLiveInfo.anchorUid > 0) {
            ((JoinChannelStatistic) StatisticManager.getInstance().getStatistic(JoinChannelStatistic.class)).reportSuccess();
            if (isCurrentUserAnchor()) {
                sendChannelSids();
            }
            clearCoverBitmap();
            pendingTimes.clear();
            reportFansEnterLiving(mobileLiveInfo.anchorUid);

            // The gift switch is queried only while its mode is unknown. The error listener just
            // logs, so after a failed request the next join asks again.
            if(giftFunctionMode == GiftFunctionOnOrOffMode.GIFT_FUNCTION_MODE_UNKNOW) {
                String version = VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName();
                HttpRequestParams requestParams = new ReportRequestImpl();
                requestParams.put(MobileLiveConstant.APP_PARAM_KEY, MobileLiveConstant.APP_PARAM_VALUE);
                requestParams.put("yyVersion", version);
                requestParams.put("os", "Android");
                HttpRequestManager.getInstance().submitRequest(UriProvider.GIFT_FUNCTION_SWITCH_URL, requestParams, giftSwitchSuccessListener,
                        giftSwitchErrorListener);

                Logger2.info("MobileLiveCoreImpl", "request GiftFunctionOnOrOff ", new Object[0]);
            }
        }


    }

    private void sendChannelSids() {
        // Assumes a current channel; only called after a successful join by the anchor.
        ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
        ICoreManagerBase.getChannelLinkCore().updateChannelSids(channelInfo.topSid, channelInfo.subSid);
    }

}
