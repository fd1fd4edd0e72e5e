package com.garvato.core.mobilelive;

import android.content.Context;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.liveapi.config.ConfigApi;
import com.yy.mobile.liveapi.pk.PkArGiftApi;
import com.yy.mobile.sdkwrapper.video.camera.DualCameraConfig;
import com.yy.mobile.sdkwrapper.yylive.media.ui.LivePreviewView;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.artist.IArtistCore;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.MessageRateLimiter;
import com.garvato.core.config.ConfigListener;
import com.garvato.core.ent.DefaultEntRetryPolicy;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.media.ILiveClient;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.media.DualCameraMaskInfo;
import com.garvato.core.media.LiveMediaCoreApi;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileClient;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.utils.IHandlerCore;
import com.garvato.core.yyconnector.IYYConnectorClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MobileLiveCoreImpl extends AbstractBaseCore implements ConfigApi, ConfigListener, MobileLiveCoreExt {
    public static String cachedUrl;
    public static final boolean DEBUG_ENABLED = AppConfig.getInstance().isDebuggable();

    private static final String TAG = "MobileLiveCoreImpl";

    private static final int UPDATE_PREVIEW_DELAY_TIME = 2000;
    /**
     * The chat input starts in gift number mode.
     */
    private EditTextMode chatInputMode = EditTextMode.EDIT_GIFT_NUM_MODE;

    private MobileLiveInfo mobileLiveInfo;
    private int lianMaiCount;
    private boolean lianMaiPending;
    private boolean canApplyLianMai = true;
    /**
     * True only while tempCloseLianMaiApply is holding the apply switch closed; any later call
     * with false reads it and then clears it.
     */
    private boolean descantRequested = false;
    private long virtualUserCount;
    private LinkedList<Long> virtualUserIds = new LinkedList<Long>();

    private UiHandler handler = new UiHandler();
    private MessageRateLimiter channelHelper = new MessageRateLimiter();
    private RtmpPublishStatusTask rtmpPublishStatusTask = new RtmpPublishStatusTask();
    private DualCameraConfig camera;


    public void requestVirtualUserList(long ent_anchor_uid) {
        // A uid of zero or below sends no request.
        if (ent_anchor_uid > 0) {
            MobileLiveProtocol.QueryVirtualUserReq req = new MobileLiveProtocol.QueryVirtualUserReq();
            req.anchorUid = new Uint32(ent_anchor_uid);
            req.extendInfo.put(MobileLiveConstant.VIRTUAL_USER_QUERY, MobileLiveConstant.VIRTUAL_USER_QUERY);
            sendEntRequest(req);
            Logger2.info(TAG, "requestVirtualUserList " + req, new Object[0]);
        }
    }

    @CoreEvent(coreClientClass = ILiveClient.class)
    public void onPreviewCreated(LivePreviewView preview) {
        if (preview != null) {
            // The delayed preview task is posted 2000 ms later, and only when hardware encoding is
            // off.
            if (!ICoreManagerBase.getMediaCore().isHardwareEncoding()) {
                postDelayedTask(UPDATE_PREVIEW_DELAY_TIME);
            }
        }
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginAccountChanged(long oldUid, long newUid) {
        // The cached URL is cleared on every account change, even when the channel is kept.
        cachedUrl = "";
        if (ICoreManagerBase.getChannelLinkCore().getChannelState() != ChannelState.No_Channel &&
                mobileLiveInfo != null && mobileLiveInfo.anchorUid > 0 && newUid != mobileLiveInfo.anchorUid) {
            // Only a channel with a nonzero topSid and channel type "3" is left on an account
            // switch; other channels are kept.
            if (ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid != 0
                    && "3".equals(ICoreManagerBase.getChannelLinkCore().getChannelType())) {
                // The anchor uid is saved before leaveChannel and written back after it, so the
                // refresh below uses the anchor being watched even if leaving resets this state.
                long entUid = mobileLiveInfo.anchorUid;
                Logger2.info(TAG, "onLoginAccountChanged leaveChannel", new Object[0]);
                ICoreManagerBase.getChannelLinkCore().leaveChannel();
                mobileLiveInfo.anchorUid = entUid;
                refreshAnchorState(mobileLiveInfo.anchorUid);
            }
        }
    }

    @CoreEvent(coreClientClass = IProfileClient.class)
    public void onRequestProfile(EntUserInfo info) {
        if (info != null && info.uid == mobileLiveInfo.anchorUid) {
            if (DEBUG_ENABLED && !Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, "onRequestProfile info = " + info, new Object[0]);
            }

            // A userType of 1 marks the anchor. This handler reads mobileLiveInfo without a null
            // check, so it must be set before profiles arrive.
            mobileLiveInfo.isAnchor = (info.userType == 1);
            if (mobileLiveInfo.isAnchor) {
                ((IProfileCore) ICoreManagerBase.getCore(IProfileCore.class)).requestProfile(LoginUtil.getUid());
            } else {
                ((IArtistCore) ICoreManagerBase.getCore(IArtistCore.class)).requestArtistInfo(LoginUtil.getUid());
            }
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        // Lian mai, danmaku permission, rate limiter cache and virtual user state are reset on
        // every channel leave. Live is stopped only when the current user is the anchor of a
        // channel with a nonzero topSid.
        lianMaiCount = 0;
        canApplyLianMai = true;
        lianMaiPending = false;

        notifyClients(IMobileLiveClient.class, "onDanmakuManagePermissonNotify", new Object[]{false});
        channelHelper.clearCache();
        virtualUserIds.clear();
        virtualUserCount = 0;

        if (isCurrentUserAnchor() && channelInfo != null && channelInfo.topSid != 0) {
            stopLive();
            clearLiveState();
        }

        // Drops every pending runnable on this handler, including the descant and RTMP status
        // tasks, so none fires after the channel is left.
        handler.removeCallbacksAndMessages(null);
        cancelPendingTasks();
    }

    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onFlvHttpStatusNotify(long subSid, int status) {
        Logger2.info(TAG, "onFlvHttpStatusNotify uid:" + subSid + ", status:" + status, new Object[0]);
        if (isCurrentUserAnchor()) {
            if (subSid == mobileLiveInfo.descantLiveInfo.uid
                    && (status == 1
                    || status == 2)) {
                // The pending run is removed before posting, so repeated status 1 or 2 restarts
                // the 2000 ms wait instead of stacking runs.
                handler.removeCallbacks(descantLiveTask);
                handler.postDelayed(descantLiveTask, 2000);
            }
        }
    }

    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onRtmpPublishStatusInfo(int cid, int status) {
        Logger2.info(TAG, "onRtmpPublishStatusInfo appId:" + cid + ", status:" + status, new Object[0]);
        if (isCurrentUserAnchor()) {
            // Stopped runs the task at once, failed runs it after 30000 ms, and any other status
            // cancels a pending run.
            rtmpPublishStatusTask.publishStatus = status;
            if (rtmpPublishStatusTask.isPublishStopped()) {
                rtmpPublishStatusTask.run();
            } else if (rtmpPublishStatusTask.isPublishFailed()) {
                handler.postDelayed(rtmpPublishStatusTask, 30000L);
            } else {
                handler.removeCallbacks(rtmpPublishStatusTask);
            }
        }
    }

    public void requestUserInfoList(List<Long> uids) {
        MobileLiveProtocols2.BatchQueryUserForbidStatusReq req = new MobileLiveProtocols2.BatchQueryUserForbidStatusReq();

        List<Uint32> list = new ArrayList<>();
        // Each uid is converted to Uint32 in order. An empty list still sends a request with no
        // uids.
        for (int i = 0; i < uids.size(); i++) {
            Uint32 uid = Uint32.toUInt(uids.get(i));
            list.add(uid);
        }
        req.uids = list;
        sendEntRequest(req);
        Logger2.info(TAG, req.toString(), new Object[0]);
    }

    @Override
    public boolean isLianMaiPending() {
        return lianMaiPending;
    }

    @Override
    public boolean canApplyLianMai() {
        return canApplyLianMai;
    }

    @Override
    public int getLianMaiCount() {
        return lianMaiCount;
    }

    public EditTextMode getChatInputMode() {
        return chatInputMode;
    }

    public void setChatInputMode(EditTextMode inputMode) {
        this.chatInputMode = inputMode;
        // Clients get true for any mode other than EDIT_GIFT_NUM_MODE.
        notifyClients(IMobileLiveClient.class, "onChatInputEditModeChangeNotify",
                new Object[]{chatInputMode != EditTextMode.EDIT_GIFT_NUM_MODE});
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onInviteeRespondLianMai(long inviterUid, long inviteeUid, long topCid, long subCid, long errcode, String errmsg) {
        Logger2.info(TAG, "onInviteeRespondLianMai inviter:" + inviterUid + ", invitee:" + inviteeUid
                + ", topcid:" + topCid + ", subcid:" + subCid + ", type:" + errcode + ", errcode:" + errmsg, new Object[0]);

        // Lian mai events are acted on only when they name the current top and sub channel and the
        // logged-in user is the inviter.
        if (0 == errcode &&
                ((IChannelLinkCore) ICoreManagerBase.getCore(IChannelLinkCore.class)).getCurrentChannelInfo().topSid == topCid &&
                ((IChannelLinkCore) ICoreManagerBase.getCore(IChannelLinkCore.class)).getCurrentChannelInfo().subSid == subCid &&
                inviterUid == LoginUtil.getUid()) {
            notifyClients(IMobileLiveClient.class, "onLianMaiLiveStart", new Object[0]);
        }
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onCancelLianMai(long inviter, long invitee, long topcid, long subcid) {
        Logger2.info(TAG, "onCancelLianMai inviter:" + inviter + ", invitee:" + invitee + ", topcid:" + topcid
                + ", subcid:" + subcid, new Object[0]);
        if (((IChannelLinkCore) ICoreManagerBase.getCore(IChannelLinkCore.class)).getCurrentChannelInfo().topSid == topcid
                && ((IChannelLinkCore) ICoreManagerBase.getCore(IChannelLinkCore.class)).getCurrentChannelInfo().subSid == subcid
                && inviter == LoginUtil.getUid()) {
            notifyClients(IMobileLiveClient.class, "onLianMaiLiveStop", new Object[0]);
        }
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onServerRespond(int type, long inviter, long invitee, long topcid, long subcid) {
        Logger2.info(TAG, "onServerRespond type:" + type + ", inviter:" + inviter + ", invitee:" + invitee
                + ", topcid:" + topcid + ", subcid:" + subcid, new Object[0]);
        if (((IChannelLinkCore) ICoreManagerBase.getCore(IChannelLinkCore.class)).getCurrentChannelInfo().topSid == topcid
                && ((IChannelLinkCore) ICoreManagerBase.getCore(IChannelLinkCore.class)).getCurrentChannelInfo().subSid == subcid
                && inviter == LoginUtil.getUid()) {
            // Only server respond types 4 and 1 end the lian mai live and give back the apply
            // switch.
            if (4 == type || 1 == type) {
                notifyClients(IMobileLiveClient.class, "onLianMaiLiveStop", new Object[0]);
                tempCloseLianMaiApply(false);
            }
        }
    }

    @CoreEvent(coreClientClass = IYYConnectorClient.class)
    public void onScreenCapGetUid(long linkedUid) {
        // 倒流启动的时候临时禁用连麦
        Logger2.info(TAG, "onScreenCapGetUid " + linkedUid, new Object[0]);
        // A linked uid of zero or below is only logged and does not close lian mai apply.
        if (linkedUid > 0) {
            notifyClients(IMobileLiveClient.class, "onYYConnectorLiveStart", new Object[0]);
            tempCloseLianMaiApply(true);
        }
    }

    @CoreEvent(coreClientClass = IYYConnectorClient.class)
    public void onScreenCapStopConnect() {
        Logger2.info(TAG, "onScreenCapStopConnect", new Object[0]);
        notifyClients(IMobileLiveClient.class, "onYYConnectorLiveStop", new Object[0]);
        tempCloseLianMaiApply(false);
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onDualLiveModelChanged(boolean isChecked) {
        ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).setFlashEnabled2(isChecked);
        // Checking dual live closes lian mai apply, and unchecking restores it if it was closed
        // here.
        tempCloseLianMaiApply(isChecked);
        ICoreManagerBase.notifyClients(IMediaClient.class, "onDoubleChange", new Object[]{isChecked, true});
    }

    @Override
    public DualCameraConfig createPreviewConfig(Context context, boolean isAnchorLive, boolean reuseObj) {
        float maskRatio;
        // Anchor live masks with bottomRatio2 and other live with bottomRatio1. The second ratio
        // is always 0.66.
        if (isAnchorLive) {
            maskRatio = DualCameraMaskInfo.getInstance(context).bottomRatio2;
        } else {
            maskRatio = DualCameraMaskInfo.getInstance(context).bottomRatio1;
        }
        // With reuseObj the same DualCameraConfig instance is kept and only its ratios change;
        // otherwise a new one replaces it. Either way the field holds the returned config.
        if (reuseObj) {
            if (camera == null) {
                camera = new DualCameraConfig(maskRatio, 0.66f);
            }
            camera.updateRatio(maskRatio, 0.66f);
        } else {
            camera = new DualCameraConfig(maskRatio, 0.66f);
        }
        return camera;
    }

    public void forbidUserSpeak(long uid, int ts) {
        MobileLiveProtocols2.ForbidReq req = new MobileLiveProtocols2.ForbidReq();
        req.forbidUid = Uint32.toUInt(uid);
        req.time = ts;
        // The uid also goes into extendInfo as a decimal string, for example 12345 becomes
        // "12345".
        req.extendInfo.put("forbidUid", "" + uid);
        // The retry policy is built with 10 * 1000 = 10000 as its first argument.
        ICoreManagerBase.getEntCore().sendRequestWithPolicy(req, new DefaultEntRetryPolicy(10 * 1000, 0, 0.0f, true));
        Logger2.info(TAG, req.toString(), new Object[0]);
    }

    public void unforbidUserSpeak(long uid) {
        MobileLiveProtocols2.SimpleForbidReq req = new MobileLiveProtocols2.SimpleForbidReq();
        req.forbidUid = Uint32.toUInt(uid);
        req.extendInfo.put("forbidUid", "" + uid);
        ICoreManagerBase.getEntCore().sendRequestWithPolicy(req, new DefaultEntRetryPolicy(10 * 1000, 0, 0.0f, true));
        Logger2.info(TAG, req.toString(), new Object[0]);
    }

    @Override
    public void startLive(long topCid, long subCid, int playMode) {
        // Live starts only for the channel the anchor is authorized in; a zero or different topCid
        // only logs an error.
        if (topCid != 0 && topCid == mobileLiveInfo.authCid) {
            if (((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).isDescant()) {
                String descantPublishUrl = mobileLiveInfo.descantLiveInfo.publishUrl;
                String descantTpl = mobileLiveInfo.descantLiveInfo.beautyTemplate;
                long uid = mobileLiveInfo.descantLiveInfo.uid;
                int rotation = ICoreManagerBase.getMediaCore().getOrientation();

                // The descant publish uses resolution (336, 1); stopLive sets (336, 0) and
                // publishes with an empty URL, so keep the two paths paired.
                ICoreManagerBase.getMediaCore().setResolution(336, 1);
                ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).startPublish(true, rotation, uid, descantPublishUrl);
                ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).switchBeauty(true, descantTpl);
            }
            // Multi type live other than LIANMAI_2st closes lian mai apply while live. stopLive
            // uses the same condition to reopen it.
            if (((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).isMultiType()
                    && ((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).type != LiveConfig.Type.LIANMAI_2st) {
                tempCloseLianMaiApply(true);
            }
            notifyLianMaiLiveState(true);
            ICoreManagerBase.getMediaCore().setPlayUrl(mobileLiveInfo.programId, playMode);
            ICoreManagerBase.getChannelLinkCore().setMobileLiving(true);

            ((IHandlerCore) ICoreManagerBase.getCore(IHandlerCore.class))
                    .postNotifyClients(IMobileLiveLinkClient.class, "onStartLive", new Object[0]);
            ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();

            // PK support is announced only by the anchor, and only when channel info is present.
            if (isCurrentUserAnchor() && channelInfo != null) {
                Map<String, String> extendMap = new HashMap<String, String>();
                extendMap.put("issupport", "1");
                ((PkArGiftApi) CoreFactory.getCore(PkArGiftApi.class))
                        .notifySupport(channelInfo.topSid, channelInfo.subSid, extendMap);
            }
        } else {
            Logger2.error(TAG, "startLive wrong channel!! channelId:" + topCid + ", authCid:" + mobileLiveInfo.authCid, new Object[0]);
        }
    }

    @Override
    public void stopLive() {
        // stopLive returns the camera to preview before it clears the mobile living state and
        // pending tasks.
        ICoreManagerBase.getMediaCore().startPreview();

        ICoreManagerBase.getChannelLinkCore().clearMobileLiving();
        clearPendingTasks();
        if (((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).isDescant()) {
            ICoreManagerBase.getMediaCore().setResolution(336, 0);
            ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).startPublish(false, 0, 0L, "");
            ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).switchBeauty(false, "");
        }
        if (((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).isMultiType()
                && ((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).type != LiveConfig.Type.LIANMAI_2st) {
            tempCloseLianMaiApply(false);
        }
        notifyLianMaiLiveState(false);
        ((IHandlerCore) ICoreManagerBase.getCore(IHandlerCore.class))
                .postNotifyClients(IMobileLiveLinkClient.class, "onStopLive", new Object[0]);
    }

    /**
     * When open is true this closes the lian mai apply switch, but only if it is open now, and
     * remembers that it did so in descantRequested. When open is false it reopens the switch only
     * if this method had closed it, so a switch the user had already closed stays closed.
     */
    private void tempCloseLianMaiApply(boolean open) {
        Logger2.info(TAG, "tempCloseLianMaiApply close:" + open
                + ", nowOpen:" + ((ILianMaiCore) ICoreManagerBase.getCore(ILianMaiCore.class)).isLianMaiApplyOpen(), new Object[0]);
        if (open) {
            if (((ILianMaiCore) ICoreManagerBase.getCore(ILianMaiCore.class)).isLianMaiApplyOpen()) {
                ((ILianMaiCore) ICoreManagerBase.getCore(ILianMaiCore.class)).setLianMaiApplyOpen(false);
                descantRequested = true;
            } else {
                descantRequested = false;
            }
        } else {
            if (descantRequested) {
                ((ILianMaiCore) ICoreManagerBase.getCore(ILianMaiCore.class)).setLianMaiApplyOpen(true);
                descantRequested = false;
            }
        }
    }

    private void notifyLianMaiLiveState(boolean live) {
        if (((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).isMultiType()) {
            notifyClients(IMobileLiveClient.class, "onMobileLiveStateChangeLianMai", new Object[]{live});
        }
    }

    @Override
    public void anchorStopLive() {
        sendEntRequest(new MobileLiveProtocol.AnchorStopLiveReq());
        Logger2.info(TAG, "anchorStopLive ", new Object[0]);
    }

    @Override
    public void sendAnchorHeartBeat(int clientType) {
        MobileLiveProtocol.AnchorSendHeartBeatReq req = new MobileLiveProtocol.AnchorSendHeartBeatReq();
        // ctype is sent only for a positive client type; autoPopWin is always "1".
        if (clientType > 0) {
            req.extendInfo.put("ctype", "" + clientType);
        }
        req.extendInfo.put("autoPopWin", "1");
        ICoreManagerBase.getEntCore().sendRequest(req);
        Logger2.info(TAG, "sendAnchorHeartBeat ", new Object[0]);
    }

    public void sendFansLeave(long ceoUid) {
        MobileLiveProtocol.FansLeaveLiveingReq req = new MobileLiveProtocol.FansLeaveLiveingReq();
        req.anchorUid = Uint32.toUInt(ceoUid);
        ICoreManagerBase.getEntCore().sendRequest(req);
        Logger2.info(TAG, "sendFansLeaveWatchMobileLive ", new Object[0]);
    }

    @Override
    public void sendFansChatMessage(long ceoUid, String msg) {
        MobileLiveProtocol.FansChatMsgReq req = new MobileLiveProtocol.FansChatMsgReq();
        req.anchorUid = Uint32.toUInt(ceoUid);
        req.message = msg;
        ICoreManagerBase.getEntCore().sendRequest(req);
        Logger2.info(TAG, "sendMobileLiveFansSendMessage ", new Object[0]);
    }

    public long getSessionStartTime() {
        return virtualUserCount;
    }
}
