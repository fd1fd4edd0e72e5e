/*
 * Runs a mobile live broadcast for both the anchor and its viewers. It builds requests, sends them
 * over the ent protocol channel, and turns each reply, broadcast or send failure that reaches
 * onReceive or onError into notifications for IMobileLiveClient and related client interfaces.
 * Going live runs in a fixed order: requestAnchorAuth sends the auth request, then onAnchorAuthRsp
 * stores the outcome in liveInfoHolder and asks for a transcode config. After that, onReceiveJSONP
 * or a transcode-query failure reports the stored outcome through startLiveAfterGetCodeConfig. The
 * shared mobileLiveInfo holds the anchor uid, auth cid, program id and live details that most
 * branches read or write. Timed work such as virtual user growth, screenshot caching,
 * publish-status checks, link timers and recording runs on a UiHandler or TaskScheduler, and
 * leaving the channel or stopping the live removes it.
 */
package com.garvato.core.mobilelive;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.SystemClock;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.EventBus;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.sdkwrapper.login.event.LoginLinkConnectErrorEventArgs;
import com.yy.mobile.sdkwrapper.video.camera.VideoCamera;
import com.yy.mobile.ui.meidabasicvideoview.MediaVideoViewSite;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.NetworkUtils;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.AppLog;
import com.yy.mobile.util.pref.CommonPref;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.EnvUriSetting;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.MobileServers;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.MessageRateLimiter;
import com.garvato.core.config.Config;
import com.garvato.core.config.ConfigListener;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.config.livesettings.MobileLiveDescantConfig;
import com.garvato.core.ent.DefaultEntRetryPolicy;
import com.garvato.core.ent.v2.ProtosMapperV2;
import com.garvato.core.jsonp.EntJSONPProtocolsMapper;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.media.MediaCore;
import com.garvato.core.utils.IHandlerCore;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import org.json.JSONArray;
import org.json.JSONObject;
import android.os.Build;
import android.text.TextUtils;
import com.yy.hiidostatis.inner.implementation.DeviceInfoUtil;
import com.yy.mobile.bizmodel.login.ThirdType;
import com.yy.mobile.liveapi.config.ConfigApi;
import com.yy.mobile.liveapi.game.GameCategoryCore;
import com.yy.mobile.liveapi.game.GameInfo;
import com.yy.mobile.util.DeviceUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.DateUtil;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.json.JsonUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.utils.CommonParamUtil;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.util.CollectionUtil;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.util.valid.NameValidator;
import com.garvato.core.CoreEvent;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.media.ILiveClient;
import com.garvato.core.mobilelive.MobileLiveProtocol.AnchorAbandonPredictRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.AnchorAlterTitleRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.AnchorAuthChRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.AnchorAuthRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.AnchorBallotBroad;
import com.garvato.core.mobilelive.MobileLiveProtocol.AnchorQueryPredictRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.AnchorSendHeartBeatRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.AnchorSimpleAuthRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.AnchorStartPredictRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.AnchorStopLiveBC;
import com.garvato.core.mobilelive.MobileLiveProtocol.AnchorStopLiveRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.DeleteRecordHistoryRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.FansSendBallotRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.FindLiveRecordWhiteResp4MobileRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.GetBs2TokenRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.GetTapeFansRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.GetTapeRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.GetUserLiveContextRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.IsNeedRecordRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.LiveShowStatusRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.LivingAnchorAttentionBroad;
import com.garvato.core.mobilelive.MobileLiveProtocol.MsgMaxType;
import com.garvato.core.mobilelive.MobileLiveProtocol.MsgMinType;
import com.garvato.core.mobilelive.MobileLiveProtocol.PCliQueryCommonDataRes;
import com.garvato.core.mobilelive.MobileLiveProtocol.PGetChannelIdByUidRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.PQuerySingerIsGoldSingerRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.PVideoWarnMessageInfo;
import com.garvato.core.mobilelive.MobileLiveProtocol.QueryAnchorCoverCheckResultRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.QueryLeaveReplayInfoRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.QueryLiveSetRecordRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.QueryRecentLiveRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.QueryRecordHistoryRes;
import com.garvato.core.mobilelive.MobileLiveProtocol.QueryReplayNumRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.QueryUserReplayRes;
import com.garvato.core.mobilelive.MobileLiveProtocol.QueryVideoUrlRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.QueryVirtualUserRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.ShareRecordRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.VirtualUserEnterBroadNew;
import com.garvato.core.statistic.live.LiveStatisticCore;
import android.util.Log;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.HttpRequestParams;
import com.yy.mobile.http.ReportRequestImpl;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.garvato.core.UriProvider;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.SessMultiKick;
import com.garvato.core.ent.EntError;
import com.garvato.core.jsonp.EntJSONPProtocol;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.statistic.ChannelStatistic;
import com.garvato.core.statistic.report.JoinChannelStatistic;
import com.garvato.core.user.Gender;
import com.garvato.core.user.UserInfo;
import org.json.JSONException;
import android.content.Context;
import com.yy.mobile.liveapi.pk.PkArGiftApi;
import com.yy.mobile.sdkwrapper.video.camera.DualCameraConfig;
import com.yy.mobile.sdkwrapper.yylive.media.ui.LivePreviewView;
import com.garvato.core.CoreFactory;
import com.garvato.core.artist.IArtistCore;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.media.DualCameraMaskInfo;
import com.garvato.core.media.LiveMediaCoreApi;
import com.garvato.core.profile.IProfileClient;
import com.garvato.core.yyconnector.IYYConnectorClient;
import com.yy.mobile.util.json.JsonParser;
import com.garvato.core.channel.ChannelLoginUserPowerInfo;
import com.garvato.core.forebackground.IForeBackgroundClient;
import com.garvato.core.foundation.ILocationClient;
import com.garvato.core.foundation.ILocationCore;
import com.garvato.core.foundation.LocationCache;
import com.garvato.core.im.TaskIDUtil;
import com.garvato.core.mobilelive.model.MobileLiveModelManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import com.yy.mobile.http.Request;
import com.yy.mobile.http.RetryPolicy;
import com.yy.mobile.http.UploadRequest;
import com.yy.mobile.http.DownloadProgress;
import com.yy.mobile.http.DownloadProgressCallback;
import com.yy.mobile.http.ResponseData;
import com.garvato.core.jsonp.IEntJSONPCore;
import com.garvato.core.media.ILiveConfig;
import android.app.Activity;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.ui.auth.AuthResultDialogs;
import com.garvato.core.BaseEnv;
import com.garvato.core.lianmai.LianMaiCoreExt;
import com.garvato.core.media.MobileLiveTranscodingInfo;
import com.garvato.core.webview.IWebViewClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Iterator;
import java.io.File;

/**
 * 移动直播中间件
 */
public class MobileLiveCoreImpl extends AbstractBaseCore implements IMobileLiveCore, MobileLiveCore, MobileLiveSetup, MobileLiveStartCore, MobileLiveCoverCore, ConfigListener, IMobileLiveCoreInner, ConfigApi, MobileLiveCoreExt {

    private static final String LOG_TAG = "MobileLiveCoreImpl";

    private static final String LOG_TAG_SECONDARY = "MobileLiveCoreImpl";

    private static final int FLASH_TIMEOUT_MS = 70000;

    /**
     * Read once when the class loads. Together with each logger's level check, it decides whether
     * the debug and detail logs throughout this class are written.
     */
    public static final boolean DEBUG_ENABLED = AppConfig.getInstance().isDebuggable();

    /**
     * Static, so it is shared by every instance. onLoginAccountChanged sets it to an empty string
     * on every account change, whatever the channel state.
     */
    public static String cachedUrl;

    /** Title of the anchor's live-push invite, when one was set; the live title is used otherwise. */
    public static String pushInviteTitle;

    /**
     * Holds the anchor auth outcome from onAnchorAuthRsp while the transcode query is in flight.
     * startLiveAfterGetCodeConfig reads every field back to report onGetAnchorAuth, so these
     * values must be written before startTranscode is called.
     */
    private TranscodeContext liveInfoHolder;

    /**
     * Protocol classes are registered before any request can go out. mobileLiveInfo and
     * liveInfoHolder are created before the config listener and the login-link subscription are
     * added, because the code reached from those callbacks and from onReceive reads them.
     */
    public MobileLiveCoreImpl() {
        AppLog.info(LOG_TAG, "constructor", new Object[0]);
        ICoreManagerBase.addClient(this);
        registerProtocols();
        mobileLiveInfo = new MobileLiveInfo();
        liveInfoHolder = new TranscodeContext();
        MobileLiveUrls.switchEnv(EnvUriSetting.getUriSetting());
        // The assist core is looked up and enabled only when its class is registered with the
        // factory. Without that registration this step is skipped.
        if (CoreFactory.hasRegisteredCoreClass(IMobileLiveAssistCore.class)) {
            ICoreManagerBase.getCore(IMobileLiveAssistCore.class).setEnabled(true);
        }

        // Listening on the descant config makes onUpdate run whenever that config changes, so
        // descant availability for the current channel is queried again.
        MobileLiveDescantConfig config = ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveDescantConfig.class);
        config.addListener(this);

        initEventSubscriptions();
    }

    private void initEventSubscriptions() {
        subscribeLoginLinkErrors();
    }

    /**
     * Every login link connect error is moved to the main thread and forwarded as
     * anchorMobileLiveVideoLinkBroken. Nothing checks who is logged in or whether a live is
     * running before clients hear it.
     */
    void subscribeLoginLinkErrors() {
        EventBus.getDefault().register(LoginLinkConnectErrorEventArgs.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LoginLinkConnectErrorEventArgs>() {
                    @Override
                    public void accept(@NonNull LoginLinkConnectErrorEventArgs loginLinkConnectErrorEventArgs) throws Exception {
                        AppLog.info(LOG_TAG, "LoginLinkConnectErrorEventArgs called", new Object[0]);
                        notifyClients(IMobileLiveClient.class, "anchorMobileLiveVideoLinkBroken", new Object[0]);
                    }
                });
    }

    /**
     * Registers the request and response classes of the four protocol groups and the transcoding
     * JSONP response. Incoming packets can then be mapped to the typed classes that onReceive
     * casts to. checkProtocolRegistered calls this again when the mapper cannot find the auth
     * reply.
     */
    private void registerProtocols() {
        MobileLiveProtocol.registerProtocols();
        MobileLiveProtocols2.registerProtocols();
        MobileLiveExtraProtocols.registerProtocols();
        MobileLiveProtocols.registerProtocols();
        EntJSONPProtocolsMapper.register(new Class[]{MobileLiveTranscodingRsp.class});
    }

    /**
     * Uses the anchor auth reply's max and min type pair as a probe of the app service mapper. If
     * that pair is not found, every group is registered again, not just the auth reply.
     */
    private void checkProtocolRegistered() {
        if (ProtosMapperV2.getMapper(MobileServers.SERVICE_APP)
                .findProtocol(MobileLiveProtocol.AnchorAuthRsp.MAX_TYPE.intValue(), MobileLiveProtocol.AnchorAuthRsp.MIN_TYPE.intValue()) == null) {
            AppLog.info("MobileLiveCoreImpl", "checkProtocolRegister, registerProtocols", new Object[0]);
            registerProtocols();
        }
    }

    /**
     * Only descant config updates count. While the user is in a channel, descant availability is
     * requested again for the current top and sub channel with checkSid true, so a channel the new
     * config no longer enables gets no request.
     */
    @Override
    public void onUpdate(Config config) {
        if (config instanceof MobileLiveDescantConfig) {
            AppLog.info(LOG_TAG, "onUpdate: " + config, new Object[0]);
            if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
                ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
                requestDescant(LoginUtil.getUid(), channelInfo.topSid, channelInfo.subSid, true);
            }
        }
    }

    /**
     * Asks the descant config whether this top and sub channel pair is enabled. When checkSid is
     * true, requestDescant sends its query only if this returns true.
     */
    private boolean isInWhiteList(long topSid, long subSid) {
        MobileLiveDescantConfig config = ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveDescantConfig.class);
        boolean enabled = config.isChannelEnabled(topSid, subSid);
        if (DEBUG_ENABLED && !AppLog.isDebugLogDisabled()) {
            AppLog.debug(LOG_TAG, "shouldRequestDescant: " + enabled, new Object[0]);
        }
        return enabled;
    }

    /**
     * Wait before the next screenshot after a successful capture. A capture that finds no frame
     * retries sooner, after 20 seconds.
     */
    private static final long SCREENSHOT_CACHE_DELAY_MS = 60000L;

    /**
     * Set by setLiveSource and setLiveScene. Both transcode requests put them into their extend
     * info, so they must be set before startTranscode or switchTranscode to take effect.
     */
    private int liveSource, liveScene;

    private String channelKey;

    private String liveCode;

    /**
     * Backing field of getLiveStarted and setLiveStarted; nothing else in this class reads or
     * writes it.
     */
    private boolean linkEnabled;

    public boolean mobileLiveState;

    private long lastRefreshTime = 0;

    /**
     * The one live state record for this core. clearLiveState resets it in place instead of
     * replacing it, so a reference returned by getMobileLiveInfo keeps tracking the current state.
     */
    private MobileLiveInfo mobileLiveInfo;

    /**
     * Starts from the stored preference, which defaults to true. setMobileLiveEnabled writes the
     * preference and this field together, so the two stay equal.
     */
    private boolean mobileLiveEnabled = PrefUtil.getInstance().getBoolean("MobileLiveCoreImpl", true);
    /**
     * Starts in gift number mode. setChatInputMode tells clients whether the current mode is
     * anything other than this one.
     */
    private EditTextMode chatInputMode = EditTextMode.EDIT_GIFT_NUM_MODE;

    /**
     * First step of going live. The reply reaches onReceive, which passes it to onAnchorAuthRsp. A
     * failed send reaches onError, which reports onGetAnchorAuth with result 100 and cid -1.
     * fillAnchorAuthReq also writes the title and location address into mobileLiveInfo before
     * anything is sent.
     */
    @Override
    public void requestAnchorAuth(AnchorAuthParam param) {
        MobileLiveProtocol.AnchorAuthReq req = new MobileLiveProtocol.AnchorAuthReq();
        fillAnchorAuthReq(req, param);

        //请求开播
        ICoreManagerBase.getEntCore().sendRequest(req, new DefaultEntRetryPolicy(10000, 0, 0.5F, false));

        AppLog.info(LOG_TAG, "requestAnchorAuthReq: req = " + req, new Object[0]);

        // Only the lianMai flag switches the media core's live type to LIANMAI_2st. A request
        // without it leaves the current live type as it is.
        if (param.lianMai) {
            ((MediaCore) ICoreManagerBase.getMediaCore()).setLiveType(LiveConfig.Type.LIANMAI_2st);
        }

        // Runs after the send. If the auth reply type is missing from the mapper, every protocol
        // group is registered again.
        checkProtocolRegistered();
    }

    //礼物开关请求回调
    ResponseListener<String> giftSwitchSuccessListener = new ResponseListener<String>() {
        // Parses a JSON body whose data array holds switch entries. Each entry with itemKey
        // giftlist or giftanimation sets the matching mode from switchs, where 1 is on and any
        // other number is off, and notifies clients. For example, giftlist with switchs 0 gives
        // GIFT_FUNCTION_MODE_OFF. Other item keys are skipped.
        @Override
        public void onResponse(String response) {
            if (DEBUG_ENABLED && !AppLog.isDebugLogDisabled()) {
                AppLog.debug(LOG_TAG, "successListener response = " + response, new Object[0]);
            }
            // An empty body leaves both modes unknown. The next onJoinChannelSuccess then sends
            // the switch request again.
            if (StringUtils.isEmpty(response)) {
                AppLog.warn(LOG_TAG, "successListener result.content is empty or result.mResult is not Success!", new Object[0]);
            } else {
                try {
                    JSONObject RspChalURL = new JSONObject(response);
                    JSONArray entryArray = RspChalURL.getJSONArray("data");
                    for (int i = 0; i < entryArray.length(); i++) {
                        JSONObject data = entryArray.getJSONObject(i);
                        // getString and getInt throw on a missing key. The loop then stops and the
                        // catch logs the error, and modes already set by earlier entries stay set.
                        if (data.getString("itemKey").equals("giftlist")) {
                            notifyClients(IMobileLiveClient.class, "onMobileLiveGiftFunctionOnOrOffNotify", data.getInt("switchs") == 1);
                            giftFunctionMode = data.getInt("switchs") == 1 ?
                                    GiftFunctionOnOrOffMode.GIFT_FUNCTION_MODE_ON : GiftFunctionOnOrOffMode.GIFT_FUNCTION_MODE_OFF;
                        } else if (data.getString("itemKey").equals("giftanimation")) {
                            notifyClients(IMobileLiveClient.class, "onMobileLiveGiftAnimationFunctionOnOrOffNotify", data.getInt("switchs") == 1);
                            giftAnimationFunctionMode =
                                    data.getInt("switchs") == 1 ? GiftAnimationFunctionOnOrOffMode.GIFT_ANIMATION_FUNCTION_MODE_ON
                                            : GiftAnimationFunctionOnOrOffMode.GIFT_ANIMATION_FUNCTION_MODE_OFF;
                        }

                    }

                    AppLog.info(LOG_TAG, "mGiftFunctionOnOrOffMode = " + giftFunctionMode + "mGiftAnimationFunctionOnOrOffMode = " + giftAnimationFunctionMode,
                            new Object[0]);

                } catch (Exception e) {
                    AppLog.error(LOG_TAG, "successListener error, e = ", e, new Object[0]);
                }
            }

        }
    };

    
    /**
     * A failed switch request is only logged. The gift mode stays unknown, so the next channel
     * join with an anchor uid set asks again.
     */
    ErrorListener giftSwitchErrorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(RequestError e) {
            Logger2.error("MobileLiveCoreImpl", "mResponseGiftSwitchErrorListener error, e = ", e, new Object[0]);
        }
    };

    private boolean flagDf = false;

    /**
     * Flag behind isEnabled and setEnabled. Nothing else in this class reads it.
     */
    private boolean enabled = true;

    /**
     * Ids of virtual users for the current live. A successful full query replaces the list, enter
     * broadcasts append to it, and leaving the channel or reset clears it. virtualUserCount counts
     * how many of its leading entries are treated as present.
     */
    private LinkedList<Long> virtualUserIds = new LinkedList<>();

    /**
     * Context of the pending live show status request, or empty when none is pending.
     * refreshAnchorState cancels a pending request by this context before sending a new one. A
     * status reply that arrives while this is empty is dropped.
     */
    private String liveShowStatusContext = "";

    private boolean flagDq = true;

    private boolean flagDr;

    /**
     * False while the apply countdown runs or after it was started with a non-positive value.
     * Every channel leave sets it back to true.
     */
    private boolean canApplyLianMai = true;

    private int countDt;

    private boolean flagDu = false;

    private boolean flagEc;

    private boolean flagEd;

    /**
     * Main-thread handler for the virtual user, screenshot, descant restart, publish-status and
     * live-end tasks. leaveCurrentChannel removes every callback and message on it at once.
     */
    private UiHandler handler = new UiHandler();

    /**
     * Unknown until the gift switch response arrives. While it stays unknown, each
     * onJoinChannelSuccess with an anchor uid set sends the switch request.
     */
    private GiftFunctionOnOrOffMode giftFunctionMode = GiftFunctionOnOrOffMode.GIFT_FUNCTION_MODE_UNKNOW;

    private GiftAnimationFunctionOnOrOffMode giftAnimationFunctionMode = GiftAnimationFunctionOnOrOffMode.GIFT_ANIMATION_FUNCTION_MODE_UNKNOW;

    private MobileLiveType liveType = MobileLiveType.NOT_LIVING;

    /**
     * Last quality level sent to clients, or null when none has been sent since clearLiveState.
     * onVideoQualityNotify sends only when the new level differs from this one.
     */
    private MobileLiveLivingQuality livingQuality;

    /**
     * Replaced with a new instance by clearLiveState, so a site set earlier through
     * setVideoViewSite does not survive a live reset.
     */
    private MediaVideoViewSite videoViewSite = new MediaVideoViewSite();

    /**
     * Filled by requestPricyConfig only when its response has flag 1. While pendingUrl is empty,
     * each live start requests the config again. getPricyUrl and getPricyBtnText return these
     * values unchanged.
     */
    private String pendingUrl = "", pendingName = "";

    /**
     * Posted one second after the anchor's video link begins connecting, and removed when it
     * connects. When it runs, it forces the quality to BAD by reporting loss 100, rtt 600 and fps
     * 0, then tells media clients the anchor's publish was lost.
     */
    private Runnable publishLossNotifier = new Runnable() {
        @Override
        public void run() {
            onVideoQualityNotify(100, 600, 0);
            ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IMediaClient.class, "onMobileLivePublishLossNotify", LoginUtil.getUid(), true);
        }
    };

    /**
     * Posted with a 70 second delay alongside publishLossNotifier. Unless onVideoLinkConnected or
     * clearLiveState removes it first, clients then hear anchorMobileLiveVideoLinkBroken.
     */
    private Runnable anchorLinkBrokenTask = new Runnable() {
        @Override
        public void run() {
            notifyClients(IMobileLiveClient.class, "anchorMobileLiveVideoLinkBroken");
        }
    };

    /**
     * Half-size thumbnail of the anchor's last video frame, also served as the cover bitmap. The
     * screenshot task replaces it, setCoverBitmap and clearCoverBitmap write it directly, and each
     * channel join with an anchor uid set clears it.
     */
    private Bitmap cachedScreenshot;
    /**
     * Its cache is cleared on every channel leave, before the virtual user state is reset.
     */
    private MessageRateLimiter channelHelper = new MessageRateLimiter();
    /**
     * Kept between calls so createPreviewConfig can update one config instead of creating a new
     * one when reuseObj is true.
     */
    private DualCameraConfig camera;

    /**
     * Both hold the delayed record tasks built in onStartLive: this one starts recording and
     * linkBrokenTask stops it. cancelPendingTasks removes both from TaskScheduler.
     */
    private Runnable qualityReportTask;
    private Runnable linkBrokenTask;

    /**
     * Restarts the descant publish with the source stream app id, uid and rtmp url that
     * onAnchorAuthRsp saved. onFlvHttpStatusNotify schedules it two seconds after a qualifying
     * status and replaces any run still pending.
     */
    private Runnable descantLiveTask = new Runnable() {
        @Override
        public void run() {
            MediaCore mobileLive = (MediaCore) ICoreManagerBase.getMediaCore();
            mobileLive.startPublish(true, mobileLiveInfo.descantLiveInfo.srcStreamAppId, mobileLiveInfo.descantLiveInfo.srcStreamUid, mobileLiveInfo.descantLiveInfo.rtmpUrl);
        }
    };

    private RtmpPublishStatusTask rtmpPublishStatusTask = new RtmpPublishStatusTask();

    /**
     * Holds the latest rtmp publish status. When run, it notifies onRtmpPublishFailed if that
     * status is neither 1 nor 2. onRtmpPublishStatusInfo runs it at once for status 9, posts it 30
     * seconds later for other failures, and removes it for 1 or 2.
     */
    private class RtmpPublishStatusTask implements Runnable {

        public int publishStatus;

        public boolean isPublishFailed() {
            // For example, status 3 and status 9 both count as failed; only 1 and 2 do not. Status
            // 9 also counts as stopped, so it is the only status reported without delay.
            return publishStatus != 1 && publishStatus != 2;
        }

        public boolean isPublishStopped() {
            return publishStatus == 9;
        }

        @Override
        public void run() {
            if (isPublishFailed()) {
                AppLog.info(LOG_TAG, "RtmpPublishStatusTask run: " + publishStatus, new Object[0]);
                ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IMobileLiveClient.class, "onRtmpPublishFailed", publishStatus);
            }
        }
    }

    /**
     * True only while the apply switch is closed because tempCloseLianMaiApply closed it. The
     * reopen path uses it to undo only that close.
     */
    private boolean lianMaiApplyClosedHere = false;

    /**
     * Lower bound on the virtual user publish period in onlineUserListTask. The period is still
     * capped at 8000 ms, so any larger value acts as 8000.
     */
    public long minIntervalMs = 0;//最小增加虚拟用户查询间隔时间

    /**
     * Synchronized map cleared on channel join, clearLiveState and reset.
     */
    private Map<Long, Long> pendingTimes = Collections.synchronizedMap(new HashMap<Long, Long>());

    /**
     * Publishes the first virtualUserCount virtual user ids to the virtual user info core and to
     * clients, at most once per period that depends on audience size. If the period since the last
     * publish has not passed, it reposts itself for a full period later, not just the time that is
     * left.
     */
    private Runnable onlineUserListTask = new Runnable() {

        private long lastIncreaseTime = 0;

        @Override
        public void run() {
            try {
                // Period from the real plus virtual audience n: above 10000 gives 5000 ms, above
                // 5000 gives 3500, above 2000 gives 3000, above 1000 gives 2500, and otherwise
                // 2000. It is then raised to minIntervalMs and capped at 8000. For example, 1500
                // viewers with minIntervalMs 0 give 2500 ms, and minIntervalMs 9000 gives 8000.
                long increasePeriod = Math.min(Math.max(ICoreManagerBase.getChannelLinkCore().getSubChannelUserCount(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid) + virtualUserCount <= 10000 ? ICoreManagerBase.getChannelLinkCore().getSubChannelUserCount(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid) + virtualUserCount > 5000 ? 3500
                        : ICoreManagerBase.getChannelLinkCore().getSubChannelUserCount(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid) + virtualUserCount > 2000 ? 3000 :
                        ICoreManagerBase.getChannelLinkCore().getSubChannelUserCount(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid) + virtualUserCount > 1000 ? 2500 : 2000 : 5000, minIntervalMs), 8000);
                // Uses the uptime clock, so time the device spends in deep sleep does not count
                // toward the period.
                long now = SystemClock.uptimeMillis();
                if (now - lastIncreaseTime >= increasePeriod) {
                    List<Long> increaseUidList = new ArrayList<>();
                    for (int i = 0; i < virtualUserCount; i++) {
                        // If the count has grown past the stored ids, this run publishes nothing
                        // and stops the count growth task, so the count stops rising beyond the
                        // list.
                        if (virtualUserIds.size() <= i) {
                            handler.removeCallbacks(increaseCountTask);
                            return;
                        }
                        increaseUidList.add(virtualUserIds.get(i));
                    }
                    if (DEBUG_ENABLED && !AppLog.isDebugLogDisabled()) {
                        AppLog.debug(LOG_TAG, "isLoginUserMobileLive increaseCount = " + increaseUidList.size() + " totalCount=" + virtualUserCount, new Object[0]);
                    }
                    // Receivers get the whole counted prefix every time, not only ids added since
                    // the last publish, with its size passed as the increase and the count as the
                    // total.
                    ICoreManagerBase.getCore(IMobileLiveRequestVirtualUserInfoCore.class).addUserList(increaseUidList, increaseUidList.size(), virtualUserCount);

                    notifyClients(IMobileLiveClient.class, "onUpdateVirtualUserListNew", increaseUidList, increaseUidList.size(), virtualUserCount);
                    lastIncreaseTime = now;
                } else {
                    handler.removeCallbacks(onlineUserListTask);
                    handler.postDelayed(this, increasePeriod);
                }
            } catch (Throwable cause) {
                // Any throwable is logged and ends this run without a repost, so a later
                // scheduleRefresh is needed to start publishing again.
                AppLog.warn("MobileLiveCoreImpl", "updateOnlineUserListTask error! " + cause, new Object[0]);
            }
        }
    };
    /**
     * Location requests waiting for onReceiveLocation, keyed by the task id handed to the location
     * core. Each entry is removed when an answer with its id arrives.
     */
    private Map<Long, PendingLocationRequest> pendingLocationRequests = new HashMap<>();

    /**
     * Keeps the caller's arguments so onReceiveLocation can send the same onGetFindLocation
     * notification that a cached location would have produced right away.
     */
    private class PendingLocationRequest {

        long taskId;

        int flag;

        String source;

        String extra;

        ResponseListener<String> callback;

        ErrorListener errorCallback;
    }

    /**
     * While in a channel, takes the media core's last frame for the anchor and keeps a half-width,
     * half-height thumbnail, then runs again after 60 seconds. With no frame, which includes every
     * non-anchor, it retries after 20 seconds. Outside a channel it stops scheduling itself.
     */
    private Runnable cacheScreenshotTask = new Runnable() {
        @Override
        public void run() {
            if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
                Bitmap screenshot = null;
                if (isCurrentUserAnchor()) {
                    screenshot = ICoreManagerBase.getMediaCore().getLastFrame();
                }
                if (screenshot != null) {
                    // OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle the source frame once the
                    // thumbnail is built, so the frame must not be used after this call. For
                    // example, a 720 by 1280 frame becomes a 360 by 640 thumbnail.
                    cachedScreenshot = ThumbnailUtils.extractThumbnail(screenshot, screenshot.getWidth() / 2, screenshot.getHeight() / 2, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    postDelayedTask(SCREENSHOT_CACHE_DELAY_MS);
                } else {
                    if (DEBUG_ENABLED && !AppLog.isDebugLogDisabled()) {
                        AppLog.debug("zs -- ", " mCacheScreenshotTask " + cachedScreenshot, new Object[0]);
                    }
                    postDelayedTask(20 * 1000);
                }


            }
        }
    };
	/**
	 * Virtual users currently counted. On the anchor side increaseCountTask raises it one at a
	 * time. Enter broadcasts set it to their total, viewers set it to the list size, and leave,
	 * reset or a new full list set it to zero.
	 */
	private long virtualUserCount = 0;

    /**
     * 1000 = 1秒
     */
    private int randomDelayBound;

    private Random random = new Random();

    /**
     * Anchor-side growth of the virtual audience. While in a channel with stored ids, each run
     * adds one to the count if the network is up and asks for a publish, then reposts itself after
     * a random delay below randomDelayBound. An empty id list or leaving the channel ends the
     * chain.
     */
    private Runnable increaseCountTask = new Runnable() {
        @Override
        public void run() {
            if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
                if (!virtualUserIds.isEmpty()) {
                    if (NetworkUtils.isNetworkAvailable(AppConfig.getInstance().getAppContext())) {
                        virtualUserCount++;
                        scheduleRefresh();
                    }
                    // The repost happens even without network, so counting continues on a later
                    // run once the network returns.
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, random.nextInt(randomDelayBound));
                }
            }
        }
    };

    /**
     * Last currentTime sent by requestTape, or -1 after initLastTime, which lets any time through
     * on the next call.
     */
    int lastTime = -1;
    /**
     * Copies the auth parameters into the request and into its string-valued extendInfo map, and
     * as a side effect stores the title and location address in mobileLiveInfo. Most keys are
     * added only when the parameter is set, so the server sees the key absent rather than empty.
     * The exception is longitude and latitude, which are sent as empty strings when the location
     * has no coordinates.
     */
    private void fillAnchorAuthReq(MobileLiveProtocol.AnchorAuthReq req, AnchorAuthParam param) {
        req.title = (param.title);
        if (param.location != null) {
            req.location = (param.location.address);
            mobileLiveInfo.location = (param.location.address);
        }
        mobileLiveInfo.title = (param.title);
        if (!StringUtil.isNullOrEmpty(param.lastTimesTamp)) {
            req.extendInfo.put("timestamp", param.lastTimesTamp);
        }
        // create_ch takes priority: when createChannel is set, binding_ch is not sent even with a
        // positive bindingChannelId, though tcid below still carries that id.
        if(param.createChannel){
            req.extendInfo.put("create_ch", "1");
        }else if(param.bindingChannelId > 0){
            req.extendInfo.put("binding_ch", String.valueOf(param.bindingChannelId));
        }
        IHiidoStatisticCore statCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
        if (statCore != null) {
            req.extendInfo.put("hdid", statCore.getHdid());
        }
        // Login type code defaults to 0 when no third-party type is known. None maps to 5, SINA to
        // 9, QQ to 7 and WECHAT to 8, and any other type keeps 0.
        String loginType = "0";
        ThirdType thirdType = LoginUtil.getThirdType();
        if (thirdType != null) {
            if (thirdType.equals(ThirdType.None)) {
                loginType = "5";
            } else if (ThirdType.SINA.equals(thirdType)) {
                loginType = "9";
            } else if (ThirdType.QQ.equals(thirdType)) {
                loginType = "7";
            } else if (ThirdType.WECHAT.equals(thirdType)) {
                loginType = "8";
            }
        }
        req.extendInfo.put("loginType", String.valueOf(loginType));
        // anchorExtra is one JSON string of device, app and network details, built by
        // buildAnchorExtra.
        req.extendInfo.put("anchorExtra", buildAnchorExtra());
        req.extendInfo.put("videoQuality", String.valueOf(ICoreManagerBase.getMediaCore().getLiveVideoQuality()));
        if (!StringUtil.isNullOrEmpty(param.photo)) {
            req.extendInfo.put("photo", param.photo);
        }
        if (!StringUtil.isNullOrEmpty(param.recentLiveId)) {
            req.extendInfo.put("recentLiveId", param.recentLiveId);
        }
        req.extendInfo.put("continue_flag", String.valueOf(param.continueFlag));
        if (param.location != null) {
            req.extendInfo.put("country", param.location.country);
            req.extendInfo.put("province", param.location.province);
            req.extendInfo.put("city", param.location.city);
            req.extendInfo.put("department", param.location.department);
            if (param.location.hasLatLng()) {
                req.extendInfo.put("longitude", String.valueOf(param.location.longitude));
                req.extendInfo.put("latitude", String.valueOf(param.location.latitude));
            } else {
                req.extendInfo.put("longitude", "");
                req.extendInfo.put("latitude", "");
            }
            req.extendInfo.put("LBSErrorCode", String.valueOf(param.location.lbsErrorCode));
            req.extendInfo.put("LBSErrorMsg", String.valueOf(param.location.lbsErrorMsg));
        }
        if (param.enableLocation) {
            req.extendInfo.put("enable_location", "1");
        } else {
            req.extendInfo.put("enable_location", "0");
        }
        if (param.channelType > 0) {
            req.extendInfo.put("ctype", param.channelType+"");
        }
        if (param.bindingChannelId > 0) {
            req.extendInfo.put("tcid", param.bindingChannelId + "");
        }
        if (param.subChannelId > 0) {
            req.extendInfo.put("scid", param.subChannelId + "");
        }
        // lianmai_tcid and lianmai_scid repeat the binding and sub channel ids and are sent even
        // when those ids are zero. tcid and scid above are sent only for positive values.
        if (param.isLianmai) {
            req.extendInfo.put("lianmai", "1");
            req.extendInfo.put("lianmai_tcid", param.bindingChannelId + "");
            req.extendInfo.put("lianmai_scid", param.subChannelId + "");
        }
        req.extendInfo.put("imei", DeviceInfoUtil.getImei(AppConfig.getInstance().getContext()));
        req.extendInfo.put("mac", DeviceInfoUtil.getMac(AppConfig.getInstance().getContext()));
        req.extendInfo.put("osVersionExpired", ICoreManagerBase.getCore(ILianMaiCore.class).isOsVersionExpired() ? "1" : "0" );
        // A non-zero srcVstreamTid marks a cross-channel live. srcVstreamSid goes along with it
        // without a check of its own.
        if(param.srcVstreamTid != 0 ) {//发起的跨频道直播
            req.extendInfo.put("src_vstream_tid", String.valueOf(param.srcVstreamTid));
            req.extendInfo.put("src_vstream_sid", String.valueOf(param.srcVstreamSid));
        }
        // One free key and value pair from the caller is added when both are non-empty. It can
        // overwrite any key set above, and the screencap and special logic keys below can
        // overwrite it.
        if (!TextUtils.isEmpty(param.extraKey) && !TextUtils.isEmpty(param.extraValue)) {
            req.extendInfo.put(param.extraKey, param.extraValue);
        }
        if (param.isMobileScreencap) {
            req.extendInfo.put("mobile_screencap", "1");
            // The game id comes from the game category core's current selection, not from param.
            // With no game selected, no game_id key is sent.
            GameInfo gameInfo = ICoreManagerBase.getCore(GameCategoryCore.class).getSelectedGame();
            if (gameInfo != null) {
                req.extendInfo.put("game_id", String.valueOf(gameInfo.id));
            }
        }
        if (param.specialLogic) {
            req.extendInfo.put("special_logic_tag", "1");
        }
    }
    /**
     * Same request with no location data and no enable_location key.
     */
    public void requestAnchorSimpleAuthDefault() {
        requestAnchorSimpleAuth(null);
    }
    /**
     * Lighter auth check. With a param, it sends the location fields when a location is present
     * and always an enable_location of 1 or 0. The reply arrives as onGetAnchorSimpleAuth with the
     * server's code, or with 100 from onError when the send fails.
     */
    @Override
    public void requestAnchorSimpleAuth(final AnchorAuthParam param) {
        final MobileLiveProtocol.AnchorSimpleAuthReq req = new MobileLiveProtocol.AnchorSimpleAuthReq();
        if (param != null) {
            if (param.location != null) {
                req.extendInfo.put("country", param.location.country);
                req.extendInfo.put("province", param.location.province);
                req.extendInfo.put("city", param.location.city);
                req.extendInfo.put("department", param.location.department);
                if (param.location.hasLatLng()) {
                    req.extendInfo.put("longitude", String.valueOf(param.location.longitude));
                    req.extendInfo.put("latitude", String.valueOf(param.location.latitude));
                } else {
                    req.extendInfo.put("longitude", "");
                    req.extendInfo.put("latitude", "");
                }
            }
            if (param.enableLocation) {
                req.extendInfo.put("enable_location", "1");
            } else {
                req.extendInfo.put("enable_location", "0");
            }
        }
        sendEntRequest(req);
        Logger2.info("MobileLiveCoreImpl", "requestAnchorSimpleAuth: " + req, new Object[0]);
    }
    /**
     * With checkSid false the query is always sent; with it true the channel pair must be enabled
     * in the descant config. The reply is matched under the video warn group and becomes
     * onGetDescantAvailable only when its result code is 0.
     */
    @Override
    public void requestDescant(long uid, long topSid, long subSid, boolean checkSid) {
        Logger2.info("MobileLiveCoreImpl", "requestDescant uid:" + uid + ", topSid:" + topSid + ", subSid:" + subSid + ", checkSid:" + checkSid, new Object[0]);
        if (!checkSid || isInWhiteList(topSid, subSid)) {
            MobileLiveProtocol.PCliQueryCommonDataReq req = new MobileLiveProtocol.PCliQueryCommonDataReq();
            req.uid = new Uint32(uid);
            req.topSid = new Uint32(topSid);
            req.subSid = new Uint32(subSid);
            sendEntRequest(req);
            Logger2.info("MobileLiveCoreImpl", "requestDescant: " + req, new Object[0]);
        } else {
            Logger2.info("MobileLiveCoreImpl", "requestDescant ignore, " + topSid + " " + subSid + " not in white list", new Object[0]);
        }
    }
    /**
     * The reply's record list is parsed by parseReplayList and reported as onQueryLeaveReplayInfo
     * with the result code and anchor uid.
     */
    @Override
    public void queryLeaveReplayInfo(String channelId, long subSid, long topSid) {
        final MobileLiveProtocol.QueryLeaveReplayInfoReq req = new MobileLiveProtocol.QueryLeaveReplayInfoReq();
        req.channelId = channelId;
        req.subSid = Uint32.toUInt(subSid);
        req.topSid = Uint32.toUInt(topSid);
        sendEntRequest(req);
        Logger2.info("MobileLiveCoreImpl", "queryLeaveReplayInfo: req = " + req.toString(), new Object[0]);
    }
    /**
     * The reply becomes onQueryRecordListInfo. Its replay page comes from parseAnchorReplayInfo,
     * with isLastPage derived from the has_more key.
     */
    @Override
    public void queryRecordListInfoHistory(long uid, int pageNum, int pageSize) {
        final MobileLiveProtocol.QueryRecordHistoryReq req = new MobileLiveProtocol.QueryRecordHistoryReq();
        req.uid = Uint32.toUInt(uid);
        req.pageNum = Uint32.toUInt(pageNum);
        req.pageSize = Uint32.toUInt(pageSize);
        sendEntRequest(req);
        Logger2.info("MobileLiveCoreImpl", "queryRecordListInfoHistory: req = " + req.toString(), new Object[0]);
    }
    /**
     * Collects OS, manufacturer, model, OS release, app version name, ISP and network type codes,
     * distribution channel id and device id into a string map, then turns it into one JSON string
     * with JsonUtil.
     */
    private String buildAnchorExtra() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("os", "android");
        map.put("manufacturer", Build.MANUFACTURER);
        map.put("model", Build.MODEL);
        map.put("osVersion", Build.VERSION.RELEASE);
        map.put("yyVersion", VersionUtil.getLocalVersion(AppConfig.getInstance().getContext()).getVersionName());
        map.put("ispType", String.valueOf(CommonParamUtil.getIspType()));
        map.put("netType", String.valueOf(CommonParamUtil.getNetType()));
        map.put("channelId", DeviceUtil.getChannelId(AppConfig.getInstance().getContext()));
        map.put("imei", DateUtil.getImei(AppConfig.getInstance().getContext()));
        return JsonUtil.toJson(map);
    }
    /**
     * Keeps at most one live show status request in flight. A pending request is cancelled by its
     * context before the new send, and the new context replaces it. The reply handler and onError
     * both clear the context, and a reply that arrives while it is already empty, for example
     * after clearLiveState, is ignored.
     */
    @Override
    public void refreshAnchorState(long uid) {
        final MobileLiveProtocol.LiveShowStatusReq req = new MobileLiveProtocol.LiveShowStatusReq();
        req.uid = Uint32.toUInt(uid);

        if (null != liveShowStatusContext && !liveShowStatusContext.equals("")) {
            if (ICoreManagerBase.getEntCore() != null) {
                ICoreManagerBase.getEntCore().cancelRequest(liveShowStatusContext);
            }
            if (DEBUG_ENABLED && !Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("MobileLiveCoreImpl", "requestLiveShowStatus cancel mRequestLiveShowStatusContext=" + liveShowStatusContext, new Object[0]);
            }
        }
        Logger2.info("MobileLiveCoreImpl", "requestLiveShowStatus req:" + req + "mRequestLiveShowStatusContext =" + liveShowStatusContext, new Object[0]);

        liveShowStatusContext = ICoreManagerBase.getEntCore().sendRequest(req, new DefaultEntRetryPolicy(1000 * 5, 3, 0f, false));
    }
    /**
     * The reply comes back as FANS_SEND_BALLOT_RSP and is forwarded as onSendHeartResult with the
     * result, cid, increase and total counts.
     */
    @Override
    public void requestSendBallot(long topSid, long subSid) {
        MobileLiveProtocol.FansSendBallotReq req = new MobileLiveProtocol.FansSendBallotReq();
        req.topSid = Uint32.toUInt(topSid);
        req.subSid = Uint32.toUInt(subSid);
        sendEntRequest(req);
        if (DEBUG_ENABLED && !Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("MobileLiveCoreImpl", "requestSendHeart req:" + req, new Object[0]);
        }
    }
    /**
     * onJoinChannelSuccess passes the anchor uid here, and it is sent as the sid field.
     */
    private void reportFansEnterLiving(long sid) {
        MobileLiveProtocol.FansEnterLivingReq req = new MobileLiveProtocol.FansEnterLivingReq();
        req.sid = Uint32.toUInt(sid);
        Logger2.info("MobileLiveCoreImpl", "reportFansEnterLiving req:" + req, new Object[0]);
        sendEntRequest(req);
    }

	private static final String TAG = "MobileLiveCoreImpl";

	//虚拟用户数据
	private LinkedList<Long> virtualUserList = new LinkedList<Long>();

	/**
	 * Single entry point for incoming ent packets. It branches on the max type group, then on the
	 * min type, casts to the matching reply class, updates local state for a few types and
	 * forwards the rest as client notifications. A packet missing either type is dropped at once,
	 * and type pairs no branch matches are ignored.
	 */
	@CoreEvent(clientClass = IEntClient.class)
	public void onReceive(IEntProtocol protocol) {

		Uint32 majorType = protocol.getMaxType();
		Uint32 minorType = protocol.getMinType();

		if (majorType == null || minorType == null) {
			return;
		}

		if (majorType.equals(MsgMaxType.ANCHOR_AUTH_GROUP)) {
			if (minorType.equals(MsgMinType.ANCHOR_SIMPLE_AUTH_RSP)) {
				AnchorSimpleAuthRsp rsp = (AnchorSimpleAuthRsp) protocol;
				// The server's result code is passed through as it is. onError sends 100 through
				// the same notification when the request fails.
				this.notifyClients(IMobileLiveClient.class, "onGetAnchorSimpleAuth", rsp.resultCode.intValue());

			} else if (minorType.equals(AnchorAuthRsp.ANCHOR_AUTH_RSP)) {
				// The auth statistic counts success for every auth reply, before onAnchorAuthRsp
				// looks at the result.
				StatisticManager.instance().getService(LiveStatisticCore.class).onAnchorAuthSuccess();
				onAnchorAuthRsp(protocol);

			} else if (minorType.equals(AnchorAuthChRsp.ANCHOR_AUTH_CH_RSP)) {
				AnchorAuthChRsp rsp = (AnchorAuthChRsp) protocol;
				if (DEBUG_ENABLED) {
					YLog.info(TAG, "onReceive: AnchorAuthChRsp rsp = " + rsp.toString());
				}
				this.notifyClients(IMobileLiveClient.class, "onGetAnchorChAuth", rsp.chResult, rsp.chInfo);
			} else if (minorType.equals(MsgMinType.FANS_SEND_BALLOT_RSP)) {
				FansSendBallotRsp rsp = (FansSendBallotRsp) protocol;
				notifyClients(IMobileLiveLinkClient.class, "onSendHeartResult",
						rsp.result.intValue(),
						rsp.cid.longValue(),
						rsp.increaseCount.longValue(),
						rsp.totalCount.longValue());

			} else if (minorType.equals(MsgMinType.ANCHOR_BALLOT_BROAD)) {
				AnchorBallotBroad anchorBallotBroad = (AnchorBallotBroad) protocol;
				if (DEBUG_ENABLED && !YLog.isRelease()) {
					YLog.debug(TAG, "onSendHeartBroadCast cid:" + anchorBallotBroad.cid.longValue()
							+ ", anchorUid:" + anchorBallotBroad.anchorUid.longValue()
							+ ", increaseCount:" + anchorBallotBroad.increaseCount.longValue()
							+ ", totalCount:" + anchorBallotBroad.totalCount.longValue());
				}
				notifyClients(IMobileLiveLinkClient.class, "onSendHeartBroadCast",
						anchorBallotBroad.cid.longValue(),
						anchorBallotBroad.anchorUid.longValue(),
						anchorBallotBroad.increaseCount.longValue(),
						anchorBallotBroad.totalCount.longValue());

			} else if (minorType.equals(MsgMinType.LIVE_SHOW_STATUS_RES)) {
				// A status reply is taken only while a request is pending, and then the pending
				// context is cleared. Replies after a cancel, an error or clearLiveState are
				// therefore dropped.
				if (CollectionUtil.isEmpty(liveShowStatusContext)) {
					YLog.warn(TAG, "LIVE_SHOW_STATUS_RES mRequestLiveShowStatusContext empty");
					return;
				}

				liveShowStatusContext = "";
				LiveShowStatusRsp rsp = (LiveShowStatusRsp) protocol;
				// Live and LiveEnd both copy cid, duration, heart and guest counts, title and
				// location. Only Live also maps streamType, where 1 is PC live, 0 is mobile live
				// and any other non-empty value is Unknown. Failed changes only the state, and any
				// other status leaves mobileLiveInfo as it was.
				if (rsp.status.equals(LiveShowStatusRsp.STATUS_LIVE)) {
					mobileLiveInfo.state = MobileLiveInfo.State.Live;
					mobileLiveInfo.cid = rsp.cid.longValue();
					mobileLiveInfo.timeLength = rsp.timeLength.longValue();
					mobileLiveInfo.heartCount = rsp.heartCount.longValue();
					mobileLiveInfo.guestCount = rsp.guestCount.longValue();
					mobileLiveInfo.title = rsp.title;
					mobileLiveInfo.location = rsp.location;

					if (rsp.extraInfo != null && !rsp.extraInfo.equals("")) {
						mobileLiveInfo.start = StringUtil.parseTimestamp(rsp.extraInfo.get("beginTime"));
						mobileLiveInfo.programId = rsp.extraInfo.get("programID");

						if (rsp.extraInfo.get("streamType") != null && !rsp.extraInfo.get("streamType").equals("")) {
							if (rsp.extraInfo.get("streamType").equals("1")) {
								mobileLiveInfo.streamType = MobileLiveInfo.StreamType.PCLive;
							} else if (rsp.extraInfo.get("streamType").equals("0")) {
								mobileLiveInfo.streamType = MobileLiveInfo.StreamType.MobileLive;
							} else {
								mobileLiveInfo.streamType = MobileLiveInfo.StreamType.Unknown;
							}
						}
					}
				} else if (rsp.status.equals(LiveShowStatusRsp.STATUS_LIVE_END)) {
					mobileLiveInfo.state = MobileLiveInfo.State.LiveEnd;
					mobileLiveInfo.cid = rsp.cid.longValue();
					mobileLiveInfo.timeLength = rsp.timeLength.longValue();
					mobileLiveInfo.heartCount = rsp.heartCount.longValue();
					mobileLiveInfo.guestCount = rsp.guestCount.longValue();
					mobileLiveInfo.title = rsp.title;
					mobileLiveInfo.location = rsp.location;

					if (rsp.extraInfo != null && !rsp.extraInfo.equals("")) {
						mobileLiveInfo.start = StringUtil.parseTimestamp(rsp.extraInfo.get("beginTime"));
						mobileLiveInfo.programId = rsp.extraInfo.get("programID");
					}
				} else if (rsp.status.equals(LiveShowStatusRsp.STATUS_FAILED)) {
					mobileLiveInfo.state = MobileLiveInfo.State.Failed;
				}
				// With the product channel preference set, mobileLiveInfo is still updated but
				// neither status notification is sent.
				boolean isPCProductChannel = PrefUtil.getInstance().getBoolean("PREF_MOBILE_LIVE_PRODUCT_CHANNEL", false);
				if (!isPCProductChannel) {
					this.notifyClients(IMobileLiveClient.class, "onRequestLiveShowStatus", rsp.status.intValue(), mobileLiveInfo);
					this.notifyClients(IMobileLiveClient.class, "onRequestLiveShowEnd", rsp.status.intValue(), mobileLiveInfo);
				}

			} else if (minorType.equals(AnchorStopLiveRsp.ANCHOR_STOP_LIVE_RSP)) {
				AnchorStopLiveRsp rsp = (AnchorStopLiveRsp) protocol;
				YLog.info(TAG, "onReceive: AnchorStopLiveRsp rsp.result = " + rsp.result);
				this.notifyClients(IMobileLiveClient.class, "onAnchorStopLiveResult", rsp.result.intValue(),
						rsp.cid.longValue(),
						rsp.increaseCount.longValue(),
						rsp.totalCount.longValue());
			} else if (minorType.equals(AnchorSendHeartBeatRsp.ANCHOR_SEND_HEART_BEAT_RSP)) {
				AnchorSendHeartBeatRsp rsp = (AnchorSendHeartBeatRsp) protocol;
				YLog.info(TAG, "onReceive: AnchorSendHeartBeatRsp result = " + rsp.result);

			} else if (minorType.equals(MsgMinType.ANCHOR_STOP_LIVE_BC)) {
				AnchorStopLiveBC rsp = (AnchorStopLiveBC) protocol;
				YLog.info(TAG, "onReceive: AnchorStopLiveBC rsp.result  = " + rsp.result);

				// All four texts default to empty. The anchor and viewer messages are read without
				// a key check, so a missing key gives null, while error_msg and warnText fall back
				// to empty strings.
				String msgText_anchor = "";
				String msgText_viewers = "";
				String msgError_viewers = "";
				String warnText = "";
				if (rsp.messages != null) {
					msgText_anchor = rsp.messages.get("message_anchor");
					msgText_viewers = rsp.messages.get("message_viewers");
					msgError_viewers = rsp.messages.containsKey("error_msg") ? rsp.messages.get("error_msg") : "";
					warnText = rsp.messages.containsKey("warnText") ? rsp.messages.get("warnText") : "";
				}

				this.notifyClients(IMobileLiveClient.class, "onAnchorStopLiveBroad", rsp.result.intValue(),
						rsp.cid.longValue(),
						rsp.anchorUid.longValue(),
						rsp.increaseCount.longValue(),
						rsp.totalCount.longValue(),
						rsp.liveDuration.longValue(),
						msgText_anchor,
						msgText_viewers,
						msgError_viewers,
						warnText);
			} else if (minorType.equals(MsgMinType.LIVE_STATUS_NOTIFY)) {
				//不在此处处理

			} else if (minorType.equals(MsgMinType.GET_TAPE_FANS_RSP)) {
				GetTapeFansRsp rsp = (GetTapeFansRsp) protocol;
				YLog.info(TAG, "onReceive: GET_TAPE_FANS_RSP rsp = " + rsp);

			} else if (minorType.equals(MsgMinType.GET_TAPE_RSP)) {
				// Counts are copied into a TapeDataInfo, and parseTanmuMap rebuilds the bullet
				// comment lists per key. A null list map gives a null tanmuMap.
				GetTapeRsp rsp = (GetTapeRsp) protocol;
				TapeDataInfo dataInfo = new TapeDataInfo();
				dataInfo.name = rsp.name;
				dataInfo.watchCount = rsp.watchCount.intValue();
				dataInfo.fansCount = rsp.fansCount.intValue();
				dataInfo.giftCount = rsp.giftCount.intValue();
				dataInfo.shareCount = rsp.shareCount.intValue();
				dataInfo.commentCount = rsp.commentCount.intValue();
				dataInfo.tanmuMap = parseTanmuMap(rsp.tanmuList);
				this.notifyClients(IMobileLiveClient.class, "onGetTape", dataInfo);

			} else if (minorType.equals(MsgMinType.QUERY_VIDEO_URL_RSP)) {
				// Without replayExtra, no notification is sent. A non-blank timestamp selects the
				// five-argument form with the parsed time. Otherwise the four-argument form is
				// used, the same shape onError sends on failure.
				QueryVideoUrlRsp rsp = (QueryVideoUrlRsp) protocol;
				String timestamp = "";
				if (rsp.replayExtra != null) {
					int isLiving = StringUtil.parseInt(rsp.replayExtra.get("isLiving"));
					timestamp = NameValidator.isBlank(rsp.replayExtra.get("timestamp")) ? "" : rsp.replayExtra.get("timestamp");
					if (!NameValidator.isBlank(timestamp)) {
						long timestampInt = StringUtil.parseTimestamp(timestamp);
						this.notifyClients(IMobileLiveClient.class, "onGetReplayInfos",
								rsp.resultCode.intValue(),
								rsp.videoUrl,
								rsp.videoId, isLiving,
								timestampInt);
					} else {
						this.notifyClients(IMobileLiveClient.class, "onGetReplayInfos", rsp.resultCode.intValue(), rsp.videoUrl, rsp.videoId, isLiving);
					}
				}
				YLog.info(TAG, "onReceive: QUERY_VIDEO_URL_RSP info = " + rsp);

			} else if (minorType.equals(MsgMinType.QUERY_RECORD_HISTORY_RSP)) {
				QueryRecordHistoryRes rsp = (QueryRecordHistoryRes) protocol;
				// has_more of 1 gives isLastPage 0, and any other parsed value gives 1. With no
				// extraInfo, it stays 0.
				int isLastPage = 0;
				if (rsp.extraInfo != null) {
					isLastPage = StringUtil.parseInt(rsp.extraInfo.get("has_more")) == 1 ? 0 : 1;
				}
				this.notifyClients(IMobileLiveClient.class, "onQueryRecordListInfo",
						rsp.resultCode.intValue(),
						rsp.totalCount.longValue(),
						parseAnchorReplayInfo(rsp.recordList, isLastPage));

				YLog.info(TAG, "onReceive: QUERY_RECORD_HISTORY_RSP info = " + rsp);
			} else if (minorType.equals(MsgMinType.ANCHOR_ALTER_TITLE_RSP)) {
				AnchorAlterTitleRsp rsp = (AnchorAlterTitleRsp) protocol;
				// The title from the reply is stored even when the result code reports a failure.
				this.mobileLiveInfo.title = rsp.title;
				this.notifyClients(IMobileLiveClient.class, "onSetMobileLiveTitle", rsp.resultCode.intValue(), rsp.title);

				YLog.info(TAG, "onReceive: ANCHOR_ALTER_TITLE_RSP info = " + rsp);
			} else if (minorType.equals(MsgMinType.DELETE_RECORD_HISTORY_RSP)) {
				DeleteRecordHistoryRsp rsp = (DeleteRecordHistoryRsp) protocol;
				this.notifyClients(IMobileLiveClient.class, "onDeleteMobileLiveReplayHistories", rsp.resultCode.intValue());

				YLog.info(TAG, "onReceive: DELETE_RECORD_HISTORY_RSP info = + " + rsp);
			} else if (minorType.equals(MsgMinType.QUERY_REPLAY_NUM_RSP)) {
				QueryReplayNumRsp rsp = (QueryReplayNumRsp) protocol;
				YLog.info(TAG, "onReceive: QUERY_REPLAY_NUM_RSP info = + " + rsp);
				// Only result 0 is forwarded; any other result produces no notification.
				if (rsp.resultCode.intValue() == 0) {
					this.notifyClients(IMobileLiveLinkClient.class, "onGetReplayNum",
							rsp.anchorUid.longValue(),
							rsp.replayNum.intValue());
				}
			} else if (minorType.equals(MsgMinType.LIVING_ANCHOR_ATTENTION_BROAD)) {
				LivingAnchorAttentionBroad rsp = (LivingAnchorAttentionBroad) protocol;
				YLog.info(TAG, "onReceive: LivingAnchorAttentionBroad rsp =  " + rsp);
				this.notifyClients(IMobileLiveClient.class, "onAnchorAttentionNumChangeBroad", rsp.anchorUid.longValue(), rsp.attentionNum.intValue());

			} else if (minorType.equals(MsgMinType.ANCHOR_QUERY_PREDICT_RSP)) {
				AnchorQueryPredictRsp rsp = (AnchorQueryPredictRsp) protocol;
				YLog.info(TAG, "onReceive: AnchorQueryPredictRsp rsp =  " + rsp);
				this.notifyClients(IMobileLiveClient.class, "onAnchorQueryPredict", rsp.resultCode.intValue(), rsp.predictId.longValue(), rsp.predictInfo);
			} else if (minorType.equals(MsgMinType.ANCHOR_START_PREDICT_RSP)) {
				AnchorStartPredictRsp rsp = (AnchorStartPredictRsp) protocol;
				YLog.info(TAG, "onReceive: AnchorStartPredictRsp rsp =  " + rsp);
				this.notifyClients(IMobileLiveClient.class, "onAnchorStartPredict", rsp.resultCode.intValue());
			} else if (minorType.equals(MsgMinType.ANCHOR_ABANDON_PREDICT_RSP)) {
				AnchorAbandonPredictRsp rsp = (AnchorAbandonPredictRsp) protocol;
				YLog.info(TAG, "onReceive: AnchorAbandonPredictRsp rsp =  " + rsp);
				this.notifyClients(IMobileLiveClient.class, "onAnchorAbandonPredict", rsp.resultCode.intValue());
			} else if (minorType.equals(MsgMinType.GET_BS2_TOKEN_RSP)) {
				GetBs2TokenRsp rsp = (GetBs2TokenRsp) protocol;
				YLog.info(TAG, "onReceive: GetBs2TokenRsp rsp =  " + rsp);
				this.notifyClients(IMobileLiveClient.class, "onGetBs2TokenRsp", rsp.resultCode.intValue(), rsp.expireTime.longValue(), rsp.token);
			} else if (minorType.equals(MsgMinType.QUERY_RECENT_LIVE_RSP)) {
				QueryRecentLiveRsp rsp = (QueryRecentLiveRsp) protocol;
				YLog.info(TAG, "onReceive: QueryRecentLiveRsp rsp =  " + rsp);
				String photoUrl = "";
				// photourl is optional, and both a missing key and a null value become an empty
				// string.
				if (rsp.extraInfo != null && rsp.extraInfo.containsKey("photourl")) {
					photoUrl = rsp.extraInfo.get("photourl");
				}
				this.notifyClients(IMobileLiveClient.class, "onQueryRecentLiveRsp"
						, rsp.resultCode.intValue()
						, rsp.liveTitle
						, rsp.liveCover
						, photoUrl == null ? "" : photoUrl
				);
			} else if (minorType.equals(MsgMinType.QUERY_LIVE_SET_RECORD_RSP)) {
				QueryLiveSetRecordRsp rsp = (QueryLiveSetRecordRsp) protocol;
				YLog.info(TAG, "onReceive: queryLiveSetRecordReq rsp =  " + rsp);
				this.notifyClients(IMobileLiveClient.class, "onGetLiveSetRecord", rsp.resultCode.intValue(), rsp.recordSet);
			} else if (minorType.equals(MsgMinType.P_GET_CHANNEL_ID_BY_UID_RSP)) {
				PGetChannelIdByUidRsp rsp = (PGetChannelIdByUidRsp) protocol;
				if (DEBUG_ENABLED) {
					YLog.info(TAG, "onReceive: " + rsp.toString());
				}
				// A short_cid that is missing or fails to parse is reported as 0, and the parse
				// failure is logged.
				long short_cid = 0;
				if (!CollectionUtil.isEmpty(rsp.extraInfo.get("short_cid"))) {
					try {
						short_cid = Long.valueOf(rsp.extraInfo.get("short_cid"));
					} catch (Exception e) {
						YLog.error(TAG, e.getMessage());
					}
				}
				notifyClients(IMobileLiveLinkClient.class, "onGetChannelIdByUidRsp", rsp.resultCode.intValue(), rsp.uid.longValue(), short_cid);
			} else if (minorType.equals(GetUserLiveContextRsp.GET_USER_LIVE_CONTEXT_RSP)) {
				GetUserLiveContextRsp rsp = (GetUserLiveContextRsp) protocol;
				YLog.info(TAG, "onReceive: GetUserLiveContextRsp result = " + rsp.result);
				notifyClients(IMobileLiveClient.class, "onGetUserLiveContext",
						rsp.result.longValue(),
						rsp.cid.longValue(),
						rsp.timeLength.longValue(),
						rsp.heartCount.longValue());
			} else if (minorType.equals(MsgMinType.QUERY_ANCHOR_COVER_CHECK_RESULT_RSP)) {
				QueryAnchorCoverCheckResultRsp rsp = (QueryAnchorCoverCheckResultRsp) protocol;
				if (DEBUG_ENABLED) {
					YLog.info(TAG, "onReceive: " + rsp.toString());
				}
				notifyClients(IMobileLiveClient.class, "onGetAnchorCoverCheckRsp", rsp.resultCode.intValue(), rsp.checkResult.toString());
			}
		} else if (majorType.equals(MsgMaxType.P_QUERY_GROUP)) {
			if (minorType.equals(MsgMinType.P_QUERY_SINGER_IS_GOLD_SINGER_RSP)) {
				PQuerySingerIsGoldSingerRsp rsp = (PQuerySingerIsGoldSingerRsp) protocol;
				if (DEBUG_ENABLED) {
					YLog.info(TAG, "onReceive: " + rsp.toString());
				}
				notifyClients(IMobileLiveLinkClient.class, "onPQuerySingerIsGoldSingerRsp",
						rsp.resultCode.intValue(),
						rsp.uid.longValue(),
						rsp.isGoldSinger.intValue());
			}

		} else if (majorType.equals(MsgMaxType.VIRTUAL_USER_GROUP)) {
			YLog.info(TAG, "onReceive: " + protocol);
			if (minorType.equals(MsgMinType.QUERY_VIRTUAL_USER_RSP)) {

				QueryVirtualUserRsp rsp = (QueryVirtualUserRsp) protocol;
				YLog.info(TAG, "QueryVirtualUserRsp " + protocol);
				YLog.info(TAG, "QueryVirtualUserRsp" + " anchorUid=" + mobileLiveInfo.anchorUid + "  userList.size=" + rsp.userList.size());
				// A full virtual user list is accepted only with result 0, a non-empty list and an
				// anchor uid equal to the current live's. It replaces the stored ids and zeroes
				// the count before updateVirtualUser starts using them. The COUNT_KEY value, or 0
				// when missing or unparsable, is handed on as the count.
				if (rsp.resultCode.intValue() == 0 &&
						rsp.anchorUid.longValue() == mobileLiveInfo.anchorUid && rsp.userList.size() > 0) {
					// 设置虚拟用户ID
					this.virtualUserIds.clear();
					this.virtualUserCount = 0;
					long increaseCount = 0;
					for (Uint32 userId : rsp.userList) {
						virtualUserIds.add(userId.longValue());
					}
					if (rsp.extraInfo.containsKey(MobileLiveConstant.COUNT_KEY)) {
						try {
							increaseCount = Long.valueOf(rsp.extraInfo.get(MobileLiveConstant.COUNT_KEY));
						} catch (Exception e) {
							YLog.warn(TAG, "count parse error!");
						}
					}
					if (DEBUG_ENABLED && !YLog.isRelease()) {
						YLog.debug(TAG, "result = 0, increaseCount = " + increaseCount + " totalCount=" + increaseCount);
					}

					updateVirtualUser(increaseCount);
				} else if (rsp.resultCode.intValue() == 1 && rsp.anchorUid.longValue() == mobileLiveInfo.anchorUid && rsp.userList.size() == 0) {
					if (DEBUG_ENABLED && !YLog.isRelease()) {
						YLog.debug(TAG, "result = 0, increaseCount = 0 totalCount=0");
					}
					// 结果码等于1的时候没有返回用户
					updateVirtualUser(0);
				}

			} else if (minorType.equals(MsgMinType.VIRTUAL_USER_ENTER_BROAD_NEW)) {
				VirtualUserEnterBroadNew rsp = (VirtualUserEnterBroadNew) protocol;
				// The increase is read as an int and widened. Broadcasts for another anchor, or
				// with no increase, change nothing.
				long increaseCount = rsp.increaseCount.intValue();
				if (rsp.anchorUid.longValue() == mobileLiveInfo.anchorUid && increaseCount > 0) {
					// tempList holds only this broadcast's users, while virtualUserIds keeps
					// growing across broadcasts until the next successful full query clears it.
					List<Long> tempList = new ArrayList();
					// The count jumps to the broadcast's total instead of growing by the increase,
					// for both anchor and viewer.
					this.virtualUserCount = rsp.totalCount.longValue();
					if (!CollectionUtil.isEmpty(rsp.userList)) {
						for (Uint32 userId : rsp.userList) {
							tempList.add(userId.longValue());
							virtualUserIds.add(userId.longValue());
						}
					}
					// Only the anchor notifies IMobileLiveClient; viewers update only the virtual
					// user info core.
					if (isCurrentUserAnchor()) {
						notifyClients(IMobileLiveClient.class, "onUpdateVirtualUserListNew", tempList, increaseCount, virtualUserCount);
						if (DEBUG_ENABLED && !YLog.isRelease()) {
							YLog.debug(TAG, "isLoginUserMobileLive increaseCount = " + increaseCount + " totalCount=" + virtualUserCount);
						}
						ICoreManagerBase.getCore(IMobileLiveRequestVirtualUserInfoCore.class).
								addUserList(tempList, increaseCount, virtualUserCount);

					} else {

						if (DEBUG_ENABLED && !YLog.isRelease()) {
							YLog.debug(TAG, "not isLoginUserMobileLive increaseCount = " + increaseCount + " totalCount=" + virtualUserCount);
						}

						ICoreManagerBase.getCore(IMobileLiveRequestVirtualUserInfoCore.class).
								addUserList(tempList, increaseCount, rsp.totalCount.longValue());
					}
				}
			}

		} else if (majorType.equals(MobileLiveProtocols2.MobileLiveModuleIds.moduleId)) {
			if (DEBUG_ENABLED && !YLog.isRelease()) {
				YLog.debug(TAG, "onReceive: " + protocol);
			}
			// User status replies are only logged.
			if (minorType.equals(MobileLiveProtocols2.UserStatusRsp.responseCmd)) {
				YLog.info(TAG, "onReceive: " + protocol);

			} else if (minorType.equals(MobileLiveProtocols2.ForbidRsp.responseCmd)) {

				MobileLiveProtocols2.ForbidRsp forbidRsp = (MobileLiveProtocols2.ForbidRsp) protocol;
				if (DEBUG_ENABLED) {
					YLog.info(TAG, "onReceive: " + forbidRsp.toString());
				}
				// forbidUid arrives as text in extendInfo. A missing key gives 0, and an
				// unparsable value is logged and also leaves 0. The result goes to both the mobile
				// live and live client interfaces.
				long uid = 0L;
				try {
					uid = forbidRsp.extendInfo.containsKey("forbidUid") ? Long.parseLong(forbidRsp.extendInfo.get("forbidUid")) : 0;
				} catch (NumberFormatException e) {
					YLog.error(TAG, e.toString());
				}
				notifyClients(IMobileLiveClient.class, "onForbidUserSendMsgRsp", forbidRsp.resultCode.intValue(), uid, forbidRsp.time);
				notifyClients(ILiveClient.class, "onForbidUserSendMsgRsp", forbidRsp.resultCode.intValue(), uid, forbidRsp.time);
			} else if (minorType.equals(MobileLiveProtocols2.SimpleForbidRsp.responseCmd)) {
				MobileLiveProtocols2.SimpleForbidRsp cancelForbidRsp = (MobileLiveProtocols2.SimpleForbidRsp) protocol;
				if (DEBUG_ENABLED) {
					YLog.info(TAG, "onReceive: " + cancelForbidRsp.toString());
				}
				long uid = 0L;
				try {
					uid = cancelForbidRsp.extendInfo.containsKey("forbidUid") ? Long.parseLong(cancelForbidRsp.extendInfo.get("forbidUid")) : 0;
				} catch (NumberFormatException e) {
					YLog.error(TAG, e.toString());
				}
				notifyClients(IMobileLiveClient.class, "onCancelForbidUserSendMsgRsp", cancelForbidRsp.resultCode.intValue(), uid);
				notifyClients(ILiveClient.class, "onCancelForbidUserSendMsgRsp", cancelForbidRsp.resultCode.intValue(), uid);
			} else if (minorType.equals(MobileLiveProtocols2.ForbidMsgDetailed.pushCmd)) {
				MobileLiveProtocols2.ForbidMsgDetailed forbidMsgDetailed = (MobileLiveProtocols2.ForbidMsgDetailed) protocol;
				if (DEBUG_ENABLED) {
					YLog.info(TAG, "onReceive: " + forbidMsgDetailed.toString());
				}
				// The ban broadcast applies only when the current user's top channel equals the
				// broadcast cid. It sets the countdown that getForbidTime reads, then tells mobile
				// live and chat emotion clients the reason code.
				if (ICoreManagerBase.getUserCore().getCurrentUserInfo() != null
						&& ICoreManagerBase.getUserCore().getCurrentUserInfo().topSid == forbidMsgDetailed.cid.longValue()) {
					startCountdown(forbidMsgDetailed.time);
					notifyClients(IMobileLiveClient.class, "onForbidUserSendMsgBc", forbidMsgDetailed.reason.intValue());
					notifyClients(IChatEmotionClient.class, "onForbidUserSendMsgBc", forbidMsgDetailed.reason.intValue());
				}
			} else if (minorType.equals(MobileLiveProtocols2.BatchQueryUserForbidStatusRsp.responseCmd)) {
				MobileLiveProtocols2.BatchQueryUserForbidStatusRsp rsp = (MobileLiveProtocols2.BatchQueryUserForbidStatusRsp) protocol;
				if (DEBUG_ENABLED) {
					YLog.info(TAG, "onReceive: " + rsp.toString());
				}
				notifyClients(IMobileLiveClient.class, "onRequestUsersStatusRsp", rsp.statuses);

			}
		} else if (majorType.equals(MsgMaxType.RECORD_GROUP)) {
			if (minorType.equals(FindLiveRecordWhiteResp4MobileRsp.FIND_LIVE_RECORD_WHITE_RESP)) {
				FindLiveRecordWhiteResp4MobileRsp rsp = (FindLiveRecordWhiteResp4MobileRsp) protocol;
				if (DEBUG_ENABLED) {
					YLog.info(TAG, "onReceive:FindLiveRecordWhiteResp4MobileRsp  " + rsp.toString());
				}
				notifyClients(IMobileLiveClient.class, "onGetFindLiveRecordWhiteResp4MobileRsp", rsp.cid.longValue(), rsp.anchorUid.longValue(), rsp.whiteInfo);

			} else if (minorType.equals(MsgMinType.QUERY_RECORD_LEAVE_REPLAY_RSP)) {
				QueryLeaveReplayInfoRsp rsp = (QueryLeaveReplayInfoRsp) protocol;
				this.notifyClients(IMobileLiveClient.class, "onQueryLeaveReplayInfo",
						rsp.resultCode.intValue(),
						rsp.anchorUid.longValue(),
						parseReplayList(rsp.recordList));
				YLog.info(TAG, "onReceive: QUERY_RECORD_LEAVE_REPLAY_RSP info = " + rsp);
			} else if (minorType.equals(MsgMinType.QUERY_USER_REPLAY_RES)) {
				QueryUserReplayRes rsp = (QueryUserReplayRes) protocol;
				int isLastPage = 0;
				if (rsp.extraInfo != null) {
					isLastPage = StringUtil.parseInt(rsp.extraInfo.get("has_more")) == 1 ?
							0 : 1;
				}
				this.notifyClients(IMobileLiveClient.class, "onQueryUserReplayList",
						rsp.resultCode.intValue(),
						parseAnchorReplayInfo(rsp.recordList, isLastPage),
						rsp.extraInfo);
				YLog.info(TAG, "onReceive: onQueryUserReplayList info = " + rsp);
			}
		} else if (majorType.equals(MsgMaxType.VIDEO_WARN_GROUP)) {
			if (minorType.equals(PVideoWarnMessageInfo.P_VIDEO_WARN_MESSAGE_INFO)) {
				PVideoWarnMessageInfo pVideoWarnMessageInfo = (PVideoWarnMessageInfo) protocol;
				YLog.info(TAG, "PVideoWarnMessageInfo=" + protocol.toString());
				// Default warning text, used when the push has no WARN_TEXT_KEY. A supplied text
				// has each <br> replaced with a newline.
				String warnText = "您本月内已累计C类违规1次，如再次违规将被中断直播，请严守直播条例。";
				if (pVideoWarnMessageInfo.extraInfo.containsKey(PVideoWarnMessageInfo.WARN_TEXT_KEY)) {
					warnText = (pVideoWarnMessageInfo.extraInfo.get(PVideoWarnMessageInfo.WARN_TEXT_KEY)).replace("<br>", "\n");
				}
				// The flag passed with onCPublish is true only when PUBLISH_FLAG_KEY is present
				// and equal to 1.
				if (pVideoWarnMessageInfo.extraInfo.containsKey(PVideoWarnMessageInfo.PUBLISH_FLAG_KEY)
						&& pVideoWarnMessageInfo.extraInfo.get(PVideoWarnMessageInfo.PUBLISH_FLAG_KEY).equals("1")) {
					this.notifyClients(IMobileLiveClient.class, "onCPublish", warnText, true);
				} else {
					this.notifyClients(IMobileLiveClient.class, "onCPublish", warnText, false);
				}
			} else if (minorType.equals(MsgMinType.P_CLI_QUERY_COMMON_DATA_RES)) {
				// Descant availability replies are matched under this group. Flag 1 means
				// available and any other value, null included, means not available. Replies with
				// a non-zero result are dropped.
				PCliQueryCommonDataRes res = (PCliQueryCommonDataRes) protocol;
				YLog.info(TAG, "onReceive requestDescant:" + res);
				if (res.resultCode.intValue() == 0) {
					boolean isAvailable = "1".equals(res.flag);
					ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IMobileLiveLinkClient.class, "onGetDescantAvailable", res.cid.longValue(), res.anchorUid.longValue(), res.fansCount.longValue(),
							isAvailable);
				}
			} else if (minorType.equals(MobileLiveProtocols.UriIds.ANCHOR_HQ_SOUND_RSP_URI)) {
				// The HQ sound reply is forwarded through the handler core only on result 0.
				MobileLiveProtocols.QueryAnchorHQSoundRsp res = (MobileLiveProtocols.QueryAnchorHQSoundRsp) protocol;
				if (res.result.intValue() == 0) {
					ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IMobileLiveClient.class, "onPQueryAnchorHQSoundRsp", res.isHQSound.intValue());
				}
			}
		} else if (majorType.equals(MsgMaxType.SHARE_GROUP)) {
			// Share record replies are only logged.
			if (minorType.equals(ShareRecordRsp.SHARE_RECORD_RSP)) {
				ShareRecordRsp rsp = (ShareRecordRsp) protocol;
				YLog.info(TAG, "shareRecordRsp=" + protocol.toString());
			} else if (minorType.equals(IsNeedRecordRsp.IS_NEED_RECORD_RSP)) {
				//判断是否需要开启录制功能
				IsNeedRecordRsp rsp = (IsNeedRecordRsp) protocol;
				// needRecord is true only for result 0 together with needRecord 1; any other reply
				// reports false.
				if (rsp.resultCode.intValue() == 0 && rsp.needRecord.intValue() == 1) {
					notifyClients(IMobileLiveClient.class, "isNeedRecordResponse", true);
				} else {
					notifyClients(IMobileLiveClient.class, "isNeedRecordResponse", false);
				}
				YLog.info(TAG, "IsNeedRecordRsp=" + protocol.toString());
			}
		} else if (majorType.equals(MobileLiveExtraProtocols.ExtraInfoModuleIds.moduleId)) {
			if (minorType.equals(MobileLiveExtraProtocols.ExtraInfoCommandIds.commandId)) {
				MobileLiveExtraProtocols.ExtraInfoMessage extraInfoMessage = (MobileLiveExtraProtocols.ExtraInfoMessage) protocol;
				ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IMobileLiveLinkClient.class, "onNoticeRecommend", extraInfoMessage.resultCode.intValue());
			}

		} else if (majorType.equals(MobileLiveProtocols.ServiceIds.LIVE_SERVICE_ID)) {
			if (minorType.equals(MobileLiveProtocols.UriIds.OVER_HINT_RSP_URI)) {
				MobileLiveProtocols.QueryLiveOverHintRsp liveHintRsp = (MobileLiveProtocols.QueryLiveOverHintRsp) protocol;
				notifyClients(IMobileLiveClient.class, "onGetLiveOVerHint", liveHintRsp.hintText);
				if (!YLog.isRelease()) {
					YLog.debug("devuser", "onGetLiveOVerHint rsp= " + liveHintRsp.toString());
				}
			} else if (minorType.equals(MobileLiveProtocols.UriIds.ACHIEVEMENT_RSP_URI)) {
				MobileLiveProtocols.QueryLiveAchievementRsp liveAchievementRsp = (MobileLiveProtocols.QueryLiveAchievementRsp) protocol;
				notifyClients(IMobileLiveClient.class, "onGetLiveOverAchievement", liveAchievementRsp.liveCount, liveAchievementRsp.liveTotalTime, liveAchievementRsp.liveTotalWatcher, liveAchievementRsp.liveIncreaseFans, liveAchievementRsp.liveBlueDiamond,
						liveAchievementRsp.formatLine1, liveAchievementRsp.formatLine2, liveAchievementRsp.sharedId);
				if (!YLog.isRelease()) {
					YLog.debug("devuser", "onGetLiveOverAchievement rsp=" + liveAchievementRsp.toString());
				}
			}
		}

	}
    /**
     * 转码结果查询失败是否已处理
     */
    private boolean transcodeErrorHandled = false;
    /**
     * 是否已启动预览
     */
    private boolean previewStarted = false;
    /**
     * Seconds left in the lian mai apply countdown. It is positive while counting, 0 when finished
     * or never started, and -1 after a call with a non-positive value.
     */
    private int applyCountdown = 0;
    /**
     * Deadline of the send-message ban on the elapsed-realtime clock, set by startCountdown and
     * read by getForbidTime.
     */
    private long forbidUntil;
    private int batteryLevel;
    private int chargingState;
    private int keepLive;
    private String liveGameId;
    private boolean liveQuit;
    private boolean quickPlayLive;
    /**
     * Front camera by default. isFrontCamera returns it without querying any camera.
     */
    private boolean cameraFront = true;

    /**
     * Follows the app's foreground and background events, and isInBackground returns it.
     */
    private boolean inBackground;

    /**
     * Turns failed ent requests into the same client notifications their replies would produce,
     * with failure values in place of server data, so clients handle success and failure in one
     * callback. Failures of request types that match no branch are not reported to clients.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onError(IEntProtocol protocol, EntError e) {
        Uint32 maxType = protocol.getMaxType();
        Uint32 minType = protocol.getMinType();
        if (maxType != null && minType != null) {
            if (maxType.equals(MobileLiveProtocol.MsgMaxType.MOBILE_LIVE)) {
                if (minType.equals(MobileLiveProtocol.MsgMinType.ANCHOR_SIMPLE_AUTH_REQ)) {
                    Logger2.info("MobileLiveCoreImpl",
                            "onError: AnchorSimpleAuthReq  = " + (MobileLiveProtocol.AnchorSimpleAuthReq) protocol,
                            new Object[0]);
                    notifyClients(IMobileLiveClient.class, "onGetAnchorSimpleAuth", new Object[]{100});
                } else if (minType.equals(MobileLiveProtocol.AnchorAuthReq.MIN_TYPE)) {
                    // Auth failure reports result 100 and cid -1. msg and timestamp are read back
                    // from the request's own extendInfo; fillAnchorAuthReq adds no msg key, so msg
                    // is null unless the caller's extra key was msg.
                    StatisticManager.getInstance().getStatistic(LiveStatisticCore.class).reportFailure();
                    MobileLiveProtocol.AnchorAuthReq req = (MobileLiveProtocol.AnchorAuthReq) protocol;
                    Logger2.info("MobileLiveCoreImpl", "onError: AnchorAuthReq  = " + req.toString(), new Object[0]);
                    String msg = "";
                    String timestamp = "";
                    if (req.extendInfo != null) {
                        msg = req.extendInfo.get("msg");
                        timestamp = req.extendInfo.get("timestamp");
                    }
                    notifyClients(IMobileLiveClient.class, "onGetAnchorAuth", new Object[]{100L, -1, msg, timestamp, "", 0, 0});
                } else if (minType.equals(MobileLiveProtocol.MsgMinType.LIVE_SHOW_STATUS_REQ)) {
                    // Clearing the context means the next refreshAnchorState has nothing to
                    // cancel. Clients get a new empty MobileLiveInfo here, not the shared one.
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
                    // The stop failure carries RESULT_FAILED and zeros for cid and both counts.
                    notifyClients(IMobileLiveClient.class, "onAnchorStopLiveResult",
                            new Object[]{MobileLiveProtocol.AnchorStopLiveRsp.RESULT_FAILED.intValue(), 0, 0, 0});
                } else if (minType.equals(MobileLiveProtocol.MsgMinType.ANCHOR_HEART_BEAT_REQ)) {
                    Logger2.info(IMobileLiveClient.class, "onError:onAnchorSendHeartBeatResult" + e.toString(),
                            new Object[0]);
                } else if (minType.equals(MobileLiveProtocol.QueryVideoUrlReq.MIN_TYPE)) {
                    Logger2.info("MobileLiveCoreImpl", "onError: getReplayInfos  = " + e, new Object[0]);
                    // Matches the four-argument form of onGetReplayInfos with result -1 and empty
                    // url and id.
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
            } else if (maxType.equals(MobileLiveProtocols2.MobileLiveModuleIds.moduleId)) {
                if (minType.equals(MobileLiveProtocols2.ForbidReq.requestCmd)) {
                    MobileLiveProtocols2.ForbidReq forbidReq = (MobileLiveProtocols2.ForbidReq) protocol;
                    Logger2.info("MobileLiveCoreImpl", "onError: ForbidReq  = " + forbidReq.toString(), new Object[0]);
                    notifyClients(IMobileLiveClient.class, "onForbidUserSendMsgRsp",
                            new Object[]{-1, forbidReq.forbidUid.longValue(), forbidReq.time});
                }
            } else if (maxType.equals(EntJSONPProtocol.MsgMaxType.JSONP)
                    && protocol.getMinType().equals(EntJSONPProtocol.MsgMinType.MOB_TRANSCODE_REQ)) {
                // Only a failure of the transcode result query leads on to starting the live. A
                // failed switch query matches this branch but is only logged, because its uri
                // differs.
                Logger2.warn("MobileLiveCoreImpl", "onReceiveJSONP transcodingInfo entError" + e + "entProtocol=" + protocol,
                        new Object[0]);
                // Failure handling for the transcode-result query runs at most once per
                // startTranscode call. clearLiveState does not reset this flag; startTranscode does.
                if (!transcodeErrorHandled) {
                    try {
                        if (new JSONObject(((EntJSONPProtocol.MobTranscodeJSONPReq) protocol).getJsonMsg())
                                .getString("uri").equals("/mobtranscode/getTranscodeResultMob")) {
                            StatisticManager.getInstance().getStatistic(ChannelStatistic.class).reportFailure();
                            transcodeErrorHandled = true;
                            // Continues going live with the current config, so the anchor still
                            // receives onGetAnchorAuth from liveInfoHolder.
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
        // Applying is blocked at once. Each one-second tick lowers the count and reposts while it
        // stays positive, and reaching 0 allows applying again. For example, 3 ticks down through
        // 2, 1 and 0 and opens applying about three seconds later. A non-positive value posts no
        // tick, so applying stays blocked until a channel leave resets it.
        canApplyLianMai = false;
        if (seconds > 0) {
            applyCountdown = seconds;
            TaskScheduler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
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
     * 根据丢包率、往返时延和帧率更新直播质量并通知（MediaCore 按此顺序传入）
     */
    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onVideoQualityNotify(int lossRate, int rtt, int fps) {
        // Quality comes only from these thresholds. Loss at most 30, rtt at most 600 and a frame
        // rate above 5 enter the first branch; anything else is BAD. For example, 100, 600, 0
        // gives BAD, and so does 10, 700, 25.
        if (lossRate <= 30 && rtt <= 600 && fps > 5) {
            // Inside the first branch, loss in 6..30 or rtt in 201..600 gives NORMAL. Only loss
            // at most 5 together with rtt at most 200 gives GOOD. For example, 10, 150, 25 is
            // NORMAL and 0, 150, 25 is GOOD.
            if ((lossRate <= 30 && lossRate > 5) || (rtt <= 600 && rtt > 200)) {
                // Each level is sent only when it changes, so a run of samples in one band
                // produces a single notification. clearLiveState sets livingQuality to null, so
                // the first sample after it always notifies.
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

    /**
     * Marks the preview as started. If no anchor is set yet, the logged-in user becomes the
     * anchor, which also starts the profile lookup in setAnchorUid.
     */
    @CoreEvent(coreClientClass = ILiveClient.class)
    public void onPreviewStartSuccess() {
        Logger2.info("MobileLiveCoreImpl", "onPreviewStartSuccess", new Object[0]);
        previewStarted = true;
        if (mobileLiveInfo.anchorUid == 0L) {
            setAnchorUid(LoginUtil.getUid());
        }
    }

    /**
     * For the anchor only, arms two timers: a publish-loss report after one second and a
     * link-broken report after 70 seconds. onVideoLinkConnected cancels both, so they fire only
     * when the connection does not finish in time.
     */
    @CoreEvent(coreClientClass = ILiveClient.class)
    public void onVideoLinkConnection() {
        Logger2.info("MobileLiveCoreImpl", "VideoLinkConnection mCurrentMobileLiveInfo.anchorUid:" + mobileLiveInfo.anchorUid
                + "  LoginUtil.getUid():" + LoginUtil.getUid(), new Object[0]);
        if (mobileLiveInfo.anchorUid > 0 && mobileLiveInfo.anchorUid == LoginUtil.getUid()) {
            Logger2.info("MobileLiveCoreImpl", "VideoLinkConnection postDelay anchorHasNoVideoLinkNeedStopTask", new Object[0]);
            TaskScheduler.getInstance().postDelayed(publishLossNotifier, 1000);
            TaskScheduler.getInstance().postDelayed(anchorLinkBrokenTask, 70 * 1000);
        }
    }

    @CoreEvent(coreClientClass = ILiveClient.class)
    public void onVideoLinkConnected() {
        if (mobileLiveInfo.anchorUid > 0 && mobileLiveInfo.anchorUid == LoginUtil.getUid()) {
            Logger2.info("MobileLiveCoreImpl", "VideoLinkConnected remove anchorHasNoVideoLinkNeedStopTask", new Object[0]);
            TaskScheduler.getInstance().remove(publishLossNotifier);
            TaskScheduler.getInstance().remove(anchorLinkBrokenTask);
        }
    }

    /**
     * Female maps to 0, Male to 1 and anything else to 2. userInfo.gender must not be null,
     * because equals is called on it.
     */
    private int getGenderCode(UserInfo userInfo) {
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
        if(subSid == 0){
            subSid = topSid;
        }
        // The join start is reported to the statistic after the join call. onJoinChannelSuccess
        // reports success only when an anchor uid is set.
        ICoreManagerBase.getChannelLinkCore().joinChannel(topSid, subSid, "3", "0", null);
        StatisticManager.getInstance().getStatistic(JoinChannelStatistic.class).reportStart();
    }

    /**
     * Same join as joinAnchorChannel but with a kick descriptor, and without the zero subSid
     * fallback or join statistics.
     */
    @Override
    public void kickMultiSession(long topSid, long subSid, SessMultiKick kick) {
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

    /**
     * Only a positive uid different from the current one is taken. The anchor flag comes from the
     * cached profile when there is one, where userType 1 means anchor. Otherwise a profile request
     * is sent and onRequestProfile sets the flag when the reply arrives.
     */
    @Override
    public void setAnchorUid(long uid) {
        Logger2.info("MobileLiveCoreImpl", "setMobileLiveAnchorUid " + uid, new Object[0]);
        if (uid > 0 && uid != mobileLiveInfo.anchorUid) {
            mobileLiveInfo.anchorUid = uid;
            IProfileCore coreProfile = ICoreManagerBase.getCore(IProfileCore.class);
            EntUserInfo userInfo = coreProfile.getEntUserInfo(uid);
            if (userInfo != null) {
                mobileLiveInfo.isAnchor = userInfo.userType == 1;
            } else {
                coreProfile.requestEntUserInfo(uid);
            }
        }
    }

    @Override
    public void setProgramId(String programId) {
        // The program id is also overwritten by each anchor auth reply and by status replies for a
        // live or ended show.
        mobileLiveInfo.programId = programId;
    }

    @Override
    public ChannelState getChannelState() {
        return ICoreManagerBase.getChannelLinkCore().getChannelState();
    }

    /**
     * Puts per-live state back to its start values, cancels both link timers and forgets the
     * pending status request. mobileLiveInfo is reset in place. Virtual users, handler tasks and
     * the transcode flags are not touched here; leaveCurrentChannel and reset handle the first
     * two.
     */
    @Override
    public void clearLiveState() {
        videoViewSite = new MediaVideoViewSite();
        liveType = MobileLiveType.NOT_LIVING;
        previewStarted = false;
        livingQuality = null;
        mobileLiveInfo.reset();
        pendingTimes.clear();
        SendMessageFilter.getInstance().reset();
        TaskScheduler.getInstance().remove(publishLossNotifier);
        TaskScheduler.getInstance().remove(anchorLinkBrokenTask);
        liveShowStatusContext = "";
    }

    public void leaveChannel() {
        Logger2.info("MobileLiveCoreImpl", "leaveChannel", new Object[0]);
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
    }

    /**
     * Runs only when an anchor uid is known, so joins outside a mobile live do nothing here. It
     * reports success, updates channel sids if the user is the anchor, drops the old cover,
     * reports the viewer entry, and asks for the gift switch config while the gift mode is still
     * unknown.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        if (mobileLiveInfo != null && mobileLiveInfo.anchorUid > 0) {
            StatisticManager.getInstance().getStatistic(JoinChannelStatistic.class).reportSuccess();
            if (isCurrentUserAnchor()) {
                sendChannelSids();
            }
            clearCoverBitmap();
            pendingTimes.clear();
            reportFansEnterLiving(mobileLiveInfo.anchorUid);

            // Once a switch response sets the gift mode, later joins skip this request for the
            // rest of the instance's life, because nothing sets the mode back to unknown.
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
        ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
        ICoreManagerBase.getChannelLinkCore().updateChannelSids(channelInfo.topSid, channelInfo.subSid);
    }

    private static final int UPDATE_PREVIEW_DELAY_TIME = 2000;
    private int lianMaiCount;
    private boolean lianMaiPending;


    /**
     * Non-positive anchor uids send nothing. The reply, QUERY_VIRTUAL_USER_RSP, is used only if
     * its anchor uid matches mobileLiveInfo at that time.
     */
    public void requestVirtualUserList(long anchorUid) {
        if (anchorUid > 0) {
            MobileLiveProtocol.QueryVirtualUserReq req = new MobileLiveProtocol.QueryVirtualUserReq();
            req.anchorUid = new Uint32(anchorUid);
            req.extendInfo.put(MobileLiveConstant.VIRTUAL_USER_QUERY, MobileLiveConstant.VIRTUAL_USER_QUERY);
            sendEntRequest(req);
            Logger2.info(TAG, "requestVirtualUserList " + req, new Object[0]);
        }
    }

    /**
     * With software encoding, the screenshot cycle starts two seconds after the preview exists.
     * With hardware encoding it is not started here.
     */
    @CoreEvent(coreClientClass = ILiveClient.class)
    public void onPreviewCreated(LivePreviewView preview) {
        if (preview != null) {
            if (!ICoreManagerBase.getMediaCore().isHardwareEncoding()) {
                postDelayedTask(UPDATE_PREVIEW_DELAY_TIME);
            }
        }
    }

    /**
     * When another account logs in while a channel of type 3 is joined for a known anchor, the
     * channel is left and the anchor's live status is queried again.
     */
    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginAccountChanged(long oldUid, long newUid) {
        cachedUrl = "";
        if (ICoreManagerBase.getChannelLinkCore().getChannelState() != ChannelState.No_Channel &&
                mobileLiveInfo != null && mobileLiveInfo.anchorUid > 0 && newUid != mobileLiveInfo.anchorUid) {
            if (ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid != 0
                    && "3".equals(ICoreManagerBase.getChannelLinkCore().getChannelType())) {
                // The anchor uid is saved before leaving and written back afterwards, so
                // refreshAnchorState and later checks still see the same anchor.
                long entUid = mobileLiveInfo.anchorUid;
                Logger2.info(TAG, "onLoginAccountChanged leaveChannel", new Object[0]);
                ICoreManagerBase.getChannelLinkCore().leaveChannel();
                mobileLiveInfo.anchorUid = entUid;
                refreshAnchorState(mobileLiveInfo.anchorUid);
            }
        }
    }

    /**
     * Handles the profile that setAnchorUid asked for. Only the current anchor's profile counts:
     * its userType sets isAnchor, and then either the logged-in user's profile or artist info is
     * requested.
     */
    @CoreEvent(coreClientClass = IProfileClient.class)
    public void onRequestProfile(EntUserInfo info) {
        if (info != null && info.uid == mobileLiveInfo.anchorUid) {
            if (DEBUG_ENABLED && !Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, "onRequestProfile info = " + info, new Object[0]);
            }

            mobileLiveInfo.isAnchor = (info.userType == 1);
            if (mobileLiveInfo.isAnchor) {
                ICoreManagerBase.getCore(IProfileCore.class).requestProfile(LoginUtil.getUid());
            } else {
                ICoreManagerBase.getCore(IArtistCore.class).requestArtistInfo(LoginUtil.getUid());
            }
        }
    }

    /**
     * Runs on every channel leave. Lian mai counters, danmaku permission, the rate limiter cache
     * and virtual users are reset first. Only an anchor leaving a real channel also stops the live
     * and clears live state, and the handler and record tasks are always removed last.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        lianMaiCount = 0;
        canApplyLianMai = true;
        lianMaiPending = false;

        notifyClients(IMobileLiveClient.class, "onDanmakuManagePermissonNotify", new Object[]{false});
        channelHelper.clearCache();
        virtualUserIds.clear();
        virtualUserCount = 0;

        // The anchor check runs before clearLiveState, which resets mobileLiveInfo, so the check
        // still sees this live's anchor and auth cid.
        if (isCurrentUserAnchor() && channelInfo != null && channelInfo.topSid != 0) {
            stopLive();
            clearLiveState();
        }

        // Clearing with null removes every pending handler callback and message, including virtual
        // user, screenshot, descant, publish-status and live-end tasks.
        handler.removeCallbacksAndMessages(null);
        cancelPendingTasks();
    }

    /**
     * The value logged as uid is compared with the descant uid. For the anchor, status 1 or 2 on
     * that stream restarts the descant publish two seconds later, and each new status replaces a
     * pending restart.
     */
    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onFlvHttpStatusNotify(long subSid, int status) {
        Logger2.info(TAG, "onFlvHttpStatusNotify uid:" + subSid + ", status:" + status, new Object[0]);
        if (isCurrentUserAnchor()) {
            if (subSid == mobileLiveInfo.descantLiveInfo.uid
                    && (status == 1
                    || status == 2)) {
                handler.removeCallbacks(descantLiveTask);
                handler.postDelayed(descantLiveTask, 2000);
            }
        }
    }

    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onRtmpPublishStatusInfo(int cid, int status) {
        Logger2.info(TAG, "onRtmpPublishStatusInfo appId:" + cid + ", status:" + status, new Object[0]);
        if (isCurrentUserAnchor()) {
            rtmpPublishStatusTask.publishStatus = status;
            if (rtmpPublishStatusTask.isPublishStopped()) {
                rtmpPublishStatusTask.run();
            } else if (rtmpPublishStatusTask.isPublishFailed()) {
                // A repeated failure status posts another delayed run without removing the earlier
                // ones, so several reports can follow. A later status of 1 or 2 removes them all.
                handler.postDelayed(rtmpPublishStatusTask, 30000L);
            } else {
                handler.removeCallbacks(rtmpPublishStatusTask);
            }
        }
    }

    /**
     * Sends one batch query of the send-message ban status for all given uids. The reply becomes
     * onRequestUsersStatusRsp with the status list.
     */
    public void requestUserInfoList(List<Long> uids) {
        MobileLiveProtocols2.BatchQueryUserForbidStatusReq req = new MobileLiveProtocols2.BatchQueryUserForbidStatusReq();

        List<Uint32> list = new ArrayList<>();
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

    /**
     * Clients get true whenever the new mode is anything other than gift number mode. The
     * notification goes out even when the mode did not change.
     */
    public void setChatInputMode(EditTextMode inputMode) {
        this.chatInputMode = inputMode;
        notifyClients(IMobileLiveClient.class, "onChatInputEditModeChangeNotify",
                new Object[]{chatInputMode != EditTextMode.EDIT_GIFT_NUM_MODE});
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onInviteeRespondLianMai(long inviterUid, long inviteeUid, long topCid, long subCid, long errcode, String errmsg) {
        Logger2.info(TAG, "onInviteeRespondLianMai inviter:" + inviterUid + ", invitee:" + inviteeUid
                + ", topcid:" + topCid + ", subcid:" + subCid + ", type:" + errcode + ", errcode:" + errmsg, new Object[0]);

        // Only a zero error code for the current channel pair, with the logged-in user as inviter,
        // starts the lian mai live on the client side.
        if (0 == errcode &&
                ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid == topCid &&
                ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().subSid == subCid &&
                inviterUid == LoginUtil.getUid()) {
            notifyClients(IMobileLiveClient.class, "onLianMaiLiveStart", new Object[0]);
        }
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onCancelLianMai(long inviter, long invitee, long topcid, long subcid) {
        Logger2.info(TAG, "onCancelLianMai inviter:" + inviter + ", invitee:" + invitee + ", topcid:" + topcid
                + ", subcid:" + subcid, new Object[0]);
        if (ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid == topcid
                && ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().subSid == subcid
                && inviter == LoginUtil.getUid()) {
            notifyClients(IMobileLiveClient.class, "onLianMaiLiveStop", new Object[0]);
        }
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onServerRespond(int type, long inviter, long invitee, long topcid, long subcid) {
        Logger2.info(TAG, "onServerRespond type:" + type + ", inviter:" + inviter + ", invitee:" + invitee
                + ", topcid:" + topcid + ", subcid:" + subcid, new Object[0]);
        if (ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid == topcid
                && ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().subSid == subcid
                && inviter == LoginUtil.getUid()) {
            // Types 4 and 1 end the lian mai live and reopen the apply switch if
            // tempCloseLianMaiApply had closed it. Other types are only logged.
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
        // A non-positive uid is only logged, and the apply switch stays as it is.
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

    /**
     * Turning dual camera on closes the apply switch if it is open. Turning it off reopens the
     * switch only if this class closed it. Media clients are told with a second argument of true.
     */
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onDualLiveModelChanged(boolean isChecked) {
        ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).livingDoubleCameraChange(isChecked);
        tempCloseLianMaiApply(isChecked);
        ICoreManagerBase.notifyClients(IMediaClient.class, "onDoubleChange", new Object[]{isChecked, true});
    }

    /** The anchor's mirror box: the media core mirrors the camera image. */
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onEnableMirrorImage(boolean isChecked) {
        ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).setMirror(isChecked);
    }

    /**
     * Picks the bottom mask ratio for anchor or non-anchor preview. With reuseObj the stored
     * config is created once and afterwards updated, otherwise a new config replaces it. Both
     * paths use 0.66 as the second ratio.
     */
    @Override
    public DualCameraConfig createPreviewConfig(Context context, boolean isAnchorLive, boolean reuseObj) {
        float maskRatio;
        if (isAnchorLive) {
            maskRatio = DualCameraMaskInfo.getInstance(context).bottomRatio2;
        } else {
            maskRatio = DualCameraMaskInfo.getInstance(context).bottomRatio1;
        }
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

    /**
     * The uid goes both as the Uint32 field and as text in extendInfo, where the reply handler
     * reads forbidUid back; ts is sent as the ban time. A failed send gives onForbidUserSendMsgRsp
     * with -1 through onError.
     */
    public void forbidUserSpeak(long uid, int ts) {
        MobileLiveProtocols2.ForbidReq req = new MobileLiveProtocols2.ForbidReq();
        req.forbidUid = Uint32.toUInt(uid);
        req.time = ts;
        req.extendInfo.put("forbidUid", "" + uid);
        ICoreManagerBase.getEntCore().sendRequestWithPolicy(req, new DefaultEntRetryPolicy(10 * 1000, 0, 0.0f, true));
        Logger2.info(TAG, req.toString(), new Object[0]);
    }

    /**
     * Clients hear only a server reply here; onError has no branch for this request.
     */
    public void unforbidUserSpeak(long uid) {
        MobileLiveProtocols2.SimpleForbidReq req = new MobileLiveProtocols2.SimpleForbidReq();
        req.forbidUid = Uint32.toUInt(uid);
        req.extendInfo.put("forbidUid", "" + uid);
        ICoreManagerBase.getEntCore().sendRequestWithPolicy(req, new DefaultEntRetryPolicy(10 * 1000, 0, 0.0f, true));
        Logger2.info(TAG, req.toString(), new Object[0]);
    }

    /**
     * Runs only for the channel the anchor auth succeeded on; any other topCid, including 0, is
     * logged as an error and nothing starts. For descant it starts the second publish, closes the
     * apply switch for multi-person types other than LIANMAI_2st, sets the play url, marks the
     * channel as living and announces the start.
     */
    @Override
    public void startLive(long topCid, long subCid, int playMode) {
        if (topCid != 0 && topCid == mobileLiveInfo.authCid) {
            if (((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).isDescant()) {
                String descantPublishUrl = mobileLiveInfo.descantLiveInfo.publishUrl;
                String descantTpl = mobileLiveInfo.descantLiveInfo.beautyTemplate;
                long uid = mobileLiveInfo.descantLiveInfo.uid;
                // rotation holds srcStreamAppId and fills the same startPublish position that
                // descantLiveTask uses.
                int rotation = mobileLiveInfo.descantLiveInfo.srcStreamAppId;

                // This media config key is set to 1 here and back to 0 in stopLive.
                ICoreManagerBase.getMediaCore().setMediaConfig(336, 1);
                ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).startPublish(true, rotation, uid, descantPublishUrl);
                ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).setPublishRtmpParam(true, descantTpl);
            }
            // The same condition in stopLive reopens the switch, so a start and a stop for the
            // same live type pair up.
            if (((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).isMultiType()
                    && ((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).type != LiveConfig.Type.LIANMAI_2st) {
                tempCloseLianMaiApply(true);
            }
            notifyLianMaiLiveState(true);
            ICoreManagerBase.getMediaCore().setPlayUrl(mobileLiveInfo.programId, playMode);
            ICoreManagerBase.getChannelLinkCore().setMobileLiving(true);

            ICoreManagerBase.getCore(IHandlerCore.class)
                    .postNotifyClients(IMobileLiveLinkClient.class, "onStartLive", new Object[0]);
            ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();

            // Only the anchor, with channel info available, requests PK gift info, with issupport
            // set to 1.
            if (isCurrentUserAnchor() && channelInfo != null) {
                Map<String, String> extendMap = new HashMap<String, String>();
                extendMap.put("issupport", "1");
                CoreFactory.getCore(PkArGiftApi.class)
                        .requestPkGiftInfoWithParams(channelInfo.topSid, channelInfo.subSid, extendMap);
            }
        } else {
            Logger2.error(TAG, "startLive wrong channel!! channelId:" + topCid + ", authCid:" + mobileLiveInfo.authCid, new Object[0]);
        }
    }

    /**
     * Undoes startLive: it stops media, clears channel living, cancels record and publish-status
     * tasks, ends the descant publish, reopens the apply switch if it was closed here, and
     * announces the stop. It does not check that the user is the anchor.
     */
    @Override
    public void stopLive() {
        ICoreManagerBase.getMediaCore().stopLive();

        ICoreManagerBase.getChannelLinkCore().clearMobileLiving();
        clearPendingTasks();
        // The descant and multi-type checks read the media core's live config at this point, so
        // the config should still describe the live being stopped.
        if (((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).isDescant()) {
            ICoreManagerBase.getMediaCore().setMediaConfig(336, 0);
            ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).startPublish(false, 0, 0L, "");
            ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).setPublishRtmpParam(false, "");
        }
        if (((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).isMultiType()
                && ((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).type != LiveConfig.Type.LIANMAI_2st) {
            tempCloseLianMaiApply(false);
        }
        notifyLianMaiLiveState(false);
        ICoreManagerBase.getCore(IHandlerCore.class)
                .postNotifyClients(IMobileLiveLinkClient.class, "onStopLive", new Object[0]);
    }

    /**
     * When close is true this closes the lian mai apply switch, but only if it is open now, and
     * remembers that it did so in lianMaiApplyClosedHere. When close is false it reopens the switch only
     * if this method had closed it, so a switch the user had already closed stays closed.
     */
    private void tempCloseLianMaiApply(boolean close) {
        Logger2.info(TAG, "tempCloseLianMaiApply close:" + close
                + ", nowOpen:" + ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiApplyOpen(), new Object[0]);
        // For example, close true on an open switch closes it and sets the flag, and a later close
        // false reopens it. Close true on an already closed switch clears the flag, so a later
        // close false leaves it closed.
        if (close) {
            if (ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiApplyOpen()) {
                ICoreManagerBase.getCore(ILianMaiCore.class).setLianMaiApplyOpen(false);
                lianMaiApplyClosedHere = true;
            } else {
                lianMaiApplyClosedHere = false;
            }
        } else {
            if (lianMaiApplyClosedHere) {
                ICoreManagerBase.getCore(ILianMaiCore.class).setLianMaiApplyOpen(true);
                lianMaiApplyClosedHere = false;
            }
        }
    }

    /**
     * Sent only for multi-person live types, with true on start and false on stop.
     */
    private void notifyLianMaiLiveState(boolean live) {
        if (((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).isMultiType()) {
            notifyClients(IMobileLiveClient.class, "onMobileLiveStateChangeLianMai", new Object[]{live});
        }
    }

    /**
     * The reply becomes onAnchorStopLiveResult. A failed send gives the same notification with
     * RESULT_FAILED and zero values.
     */
    @Override
    public void anchorStopLive() {
        sendEntRequest(new MobileLiveProtocol.AnchorStopLiveReq());
        Logger2.info(TAG, "anchorStopLive ", new Object[0]);
    }

    /**
     * A positive client type is sent as ctype, and autoPopWin is always 1. The request goes out
     * without an explicit retry policy, and both its reply and its failure are only logged.
     */
    @Override
    public void sendAnchorHeartBeat(int clientType) {
        MobileLiveProtocol.AnchorSendHeartBeatReq req = new MobileLiveProtocol.AnchorSendHeartBeatReq();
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

    public long getVirtualUserCount() {
        return virtualUserCount;
    }

    private boolean replayEnabled = true;

    private boolean localLikeAdded = false;

    public void getLocationFromBaiduMap(Context mContext) {
        Logger2.warn("MobileLiveCoreImpl", "getLocationFromBaiduMap no exit! Context = " + mContext, new Object[0]);
    }

    /**
     * A null context returns with no notification. With a cached location, clients are answered at
     * once. Otherwise the request is parked under a new task id and answered when
     * onReceiveLocation gets that id.
     */
    public void requestFindLocation(Context mContext, String source, ResponseListener<String> callback, ErrorListener errorCallback, int flag, String extra) {
        if (mContext == null) {
            return;
        }
        LocationCache cache = ICoreManagerBase.getCore(ILocationCore.class).getCachedLocation();
        if (cache != null) {
            notifyClients(IMobileLiveClient.class,
                    "onGetFindLocation",
                    cache, source, callback, errorCallback, flag, extra);
        } else {
            // No cached location yet: remember the request and answer it in onReceiveLocation
            PendingLocationRequest request = new PendingLocationRequest();
            request.taskId = TaskIDUtil.getInstance().nextTaskId();
            request.source = source;
            request.callback = callback;
            request.errorCallback = errorCallback;
            request.flag = flag;
            request.extra = extra;
            pendingLocationRequests.put(request.taskId, request);
            ICoreManagerBase.getCore(ILocationCore.class).requestLocation(request.taskId, 0);
        }
    }

    /**
     * Unknown task ids are ignored. A null location drops the parked request with no notification,
     * so its callbacks never hear back.
     */
    @CoreEvent(coreClientKey = ILocationClient.class)
    public void onReceiveLocation(long taskId, LocationCache locationCache) {
        Logger2.info("MobileLiveCoreImpl", "taskId=" + taskId, new Object[0]);
        PendingLocationRequest request = pendingLocationRequests.remove(taskId);
        if (request != null && locationCache != null) {
            notifyClients(IMobileLiveClient.class,
                    "onGetFindLocation",
                    locationCache, request.source, request.callback, request.errorCallback, request.flag, request.extra);
        }
    }

    /**
     * All four conditions must hold: logged in, an anchor uid set, that uid equal to the login
     * uid, and a positive auth cid. A viewer, or an anchor before a successful auth, gets false.
     */
    @Override
    public boolean isCurrentUserAnchor() {
        return LoginUtil.isLogined()
                && mobileLiveInfo.anchorUid > 0
                && mobileLiveInfo.anchorUid == LoginUtil.getUid()
                && mobileLiveInfo.authCid > 0;
    }

    public void requestLiveSync() {
        MobileLiveModelManager.getInstance().stopModelAfterRequest(20);
    }

    public boolean isMobileLiveState() {
        return mobileLiveState;
    }

    public void setMobileLiveState(boolean enabled) {
        mobileLiveState = enabled;
        Logger2.info("setmobilelivestate", "set mobile live state =" + enabled, new Object[0]);
    }

    /**
     * Returns the thumbnail the screenshot task keeps replacing, or null after clearCoverBitmap or
     * a channel join.
     */
    @Override
    public Bitmap getCoverBitmap() {
        return cachedScreenshot;
    }

    @Override
    public void setCoverBitmap(Bitmap bitmap) {
        cachedScreenshot = bitmap;
    }

    @Override
    public void clearCoverBitmap() {
        cachedScreenshot = null;
    }

    /**
     * Keeps a single pending screenshot run: any earlier one is removed before the new delay is
     * posted.
     */
    private void postDelayedTask(long delay) {
        handler.removeCallbacks(cacheScreenshotTask);
        handler.postDelayed(cacheScreenshotTask, delay);
    }

    /**
     * Anchors with stored ids start the growth task after a random delay. Viewers hand the whole
     * list, or null when it is empty, to the info core with count as both increase and total, and
     * set virtualUserCount to the list size.
     */
    private void updateVirtualUser(long count) {
        if (DEBUG_ENABLED && !Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("MobileLiveCoreImpl", "updateVirtualUser virtualUserCount=" + count, new Object[0]);
        }
        if (isCurrentUserAnchor()) {
            if (virtualUserIds.isEmpty()) {
                return;
            }
            // Spread the virtual users randomly over one minute
            randomDelayBound = 60000 / virtualUserIds.size();
            // For example, 30 ids give a bound of 60000 / 30 = 2000, so each growth step waits
            // between 0 and 1999 ms.
            handler.postDelayed(increaseCountTask, random.nextInt(randomDelayBound));
        } else {
            // The passed count, not the list size, goes to the info core, so the two can differ
            // when COUNT_KEY disagrees with the list.
            List<Long> list = null;
            if (!StringUtils.isEmpty(virtualUserIds)) {
                list = new ArrayList<>();
                list.addAll(virtualUserIds);
                virtualUserCount = virtualUserIds.size();
            }
            ICoreManagerBase.getCore(IMobileLiveRequestVirtualUserInfoCore.class).addUserList(list, count, count);
        }
    }

    /**
     * The reply, GET_TAPE_FANS_RSP, is only logged.
     */
    @Override
    public void requestTapeFansCount(String tapeId) {
        MobileLiveProtocol.GetTapeFansReq req =
                new MobileLiveProtocol.GetTapeFansReq();
        req.tapeId = tapeId;

        sendEntRequest(req);
        Logger2.info("MobileLiveCoreImpl", "requestTapeFansCount: req = " + req.toString(), new Object[0]);
    }

    @Override
    public void initLastTime() {
        lastTime = -1;
        Logger2.info("MobileLiveCoreImpl", "initLastTime: mLastTime=" + lastTime, new Object[0]);
    }

    /**
     * Only the previously sent time is remembered, so equal consecutive times are dropped. For
     * example, times 5, 5, 6, 5 send requests for 5, 6 and 5.
     */
    @Override
    public void requestTape(String tapeId, int currentTime) {
        MobileLiveProtocol.GetTapeReq req =
                new MobileLiveProtocol.GetTapeReq();
        req.tapeId = tapeId;
        req.currentTime = Uint32.toUInt(currentTime);
        //同一个时间点的请求只发送一次
        if (lastTime != currentTime) {
            lastTime = currentTime;
            sendEntRequest(req);
            Logger2.info("MobileLiveCoreImpl", "requestTape: req = " + req.toString(), new Object[0]);
        }

    }

    @Override
    public void onReplayProgress(long progress) {
    }

    @Override
    public void onReplayTimeChanged(long time) {
    }

    @Override
    public void updateReplayBallotInfo(long liveTime, long ballotNum, int ballotChanged) {
        notifyClients(IMobileLiveClient.class, "updateReplayCurrentBallotInfo", liveTime, ballotNum, ballotChanged);
    }

    @Override
    public void updateReplayTanmuInfo(long liveTime, MobileLiveTanmuInfo tanmuInfo) {
        notifyClients(IMobileLiveClient.class, "updateReplayCurrentTanmuInfo", liveTime, tanmuInfo);
    }

    public void notifyShowControlBar(boolean currentShow) {
        notifyClients(IMobileLiveClient.class, "onGetShowControlBar", currentShow);
    }

    /**
     * The reply becomes onGetReplayInfos, and a failed send reports -1 with an empty url and video
     * id.
     */
    @Override
    public void getReplayInfos(String liveId) {
        MobileLiveProtocol.QueryVideoUrlReq req = new MobileLiveProtocol.QueryVideoUrlReq();
        req.liveId = liveId;
        ICoreManagerBase.getEntCore().sendRequest(req, new DefaultEntRetryPolicy(10000, 0, 0.5F, false));
        Logger2.info("MobileLiveCoreImpl", "getReplayInfos: req = " + req.toString(), new Object[0]);
    }

    /**
     * Same query with the timestamp added to extendInfo; the reply is handled the same way as for
     * getReplayInfos.
     */
    public void getReplayInfosWithTimestamp(String liveId, String timestamp) {
        MobileLiveProtocol.QueryVideoUrlReq req = new MobileLiveProtocol.QueryVideoUrlReq();
        req.liveId = liveId;
        req.extendInfo.put("timestamp", timestamp);
        ICoreManagerBase.getEntCore().sendRequest(req, new DefaultEntRetryPolicy(10000, 0, 0.5F, false));
        Logger2.info("MobileLiveCoreImpl", "getReplayInfos: req = " + req.toString(), new Object[0]);
    }

    @Override
    public void notifyReplayPlayOrPause(boolean ifPlay) {
        notifyClients(IMobileLiveClient.class, "onReplayPlayOrPause", ifPlay);
    }

    @Override
    public void notifyBallotNum(long ballotNum) {
        notifyClients(IMobileLiveClient.class, "onUpateBallotNum", ballotNum);
    }

    @Override
    public void queryReplayNum(long uid) {
        MobileLiveProtocol.QueryReplayNumReq req = new MobileLiveProtocol.QueryReplayNumReq();
        req.uid = Uint32.toUInt(uid);
        sendEntRequest(req);
        Logger2.info("MobileLiveCoreImpl", "QueryReplayNumReq: req = " + req.toString(), new Object[0]);
    }

    /**
     * mobileLiveInfo.title changes only when the reply arrives, and then to the title the server
     * returns.
     */
    @Override
    public void setMobileLiveTitle(String title) {
        MobileLiveProtocol.AnchorAlterTitleReq req = new MobileLiveProtocol.AnchorAlterTitleReq();
        req.title = title;
        ICoreManagerBase.getEntCore().sendRequest(req, new DefaultEntRetryPolicy(5000, 1, 0.5F, false));
        Logger2.info("MobileLiveCoreImpl", "setMobileLiveTitle: req = " + req.toString(), new Object[0]);
    }

    /**
     * A null list is logged and nothing is sent; an empty list is still sent.
     */
    @Override
    public void deleteReplayHistories(List<String> pidList) {
        if (null == pidList) {
            Logger2.info("MobileLiveCoreImpl", "deleteMobileLiveReplayHistories: pidList = null", new Object[0]);
        } else {
            MobileLiveProtocol.DeleteRecordHistoryReq req = new MobileLiveProtocol.DeleteRecordHistoryReq();
            req.pidList.addAll(pidList);
            sendEntRequest(req);
            Logger2.info("MobileLiveCoreImpl", "deleteMobileLiveReplayHistories: req = " + req.toString(), new Object[0]);

        }
    }

    public boolean hasChannelPower() {
        return ICoreManagerBase.getChannelCore().hasChannelPower();
    }

    public ChannelLoginUserPowerInfo getChannelLoginUserPowerInfo() {
        return ICoreManagerBase.getChannelCore().getChannelLoginUserPowerInfo();
    }

    /**
     * Rebuilds the protocol's bullet comment lists as a map keyed by int. Nicknames come from a
     * JSON string list under nicks and are matched by index, so the i-th nick goes to the i-th
     * entry. A short or unparsable list leaves later nicks unset. Groups with null content are
     * left out, and a null entry still uses up its index, so nicks stay aligned.
     */
    private Map<Integer, List<MobileLiveTanmuInfo>> parseTanmuMap(Map<Uint32, MobileLiveProtocol.MobileLiveTanmuList> tanmuList) {
        if (tanmuList == null) {
            return null;
        }
        Map<Integer, List<MobileLiveTanmuInfo>> tanmuMap = new HashMap<>();

        Iterator<Uint32> mapIterator = tanmuList.keySet().iterator();

        if (mapIterator == null) {
            return tanmuMap;
        }

        while (mapIterator.hasNext()) {
            List<MobileLiveTanmuInfo> tempTanmuList = new ArrayList<>();
            Uint32 key = mapIterator.next();
            MobileLiveProtocol.MobileLiveTanmuList temp = tanmuList.get(key);
            if (temp == null) {
                continue;
            }
            List<MobileLiveProtocol.MobileLiveTanmuInfoMarshall> tempList = temp.content;
            List<String> nickList = new ArrayList<>();
            if (temp.extendInfo.containsKey("nicks")) {
                String nicks = temp.extendInfo.get("nicks");
                try {
                    nickList = JsonParser.parseJsonList(nicks, String.class);
                } catch (Exception e) {
                    Logger2.error("MobileLiveCoreImpl", e);
                }
            }
            if (tempList == null) {
                continue;
            }
            for (int i = 0; i < tempList.size(); i++) {
                MobileLiveTanmuInfo info = new MobileLiveTanmuInfo();
                MobileLiveProtocol.MobileLiveTanmuInfoMarshall marshallInfo = tempList.get(i);
                if (marshallInfo == null) {
                    continue;
                }
                info.uid = marshallInfo.uid.longValue();
                info.content = marshallInfo.content;
                if (nickList.size() > i) {
                    if (nickList.get(i) != null) {
                        info.nick = nickList.get(i);
                    }
                }
                tempTanmuList.add(info);
            }
            tanmuMap.put(key.intValue(), tempTanmuList);
        }
        return tanmuMap;
    }

    /**
     * Clears pending times and virtual users, then posts onlineUserListTask. With the count at
     * zero, a run whose period has passed publishes an empty list.
     */
    public void reset() {
        pendingTimes.clear();
        virtualUserIds.clear();
        virtualUserCount = 0;
        scheduleRefresh();
    }

    /**
     * Removes any pending run and posts a new immediate one, so at most one run is queued; the
     * task itself enforces the period.
     */
    private void scheduleRefresh() {
        handler.removeCallbacks(onlineUserListTask);
        handler.post(onlineUserListTask);
    }

    /**
     * Returns null for a null or empty input, not an empty list. Each map becomes one item, and a
     * missing or non-numeric number field throws inside the try and drops only that item.
     */
    private MobileLiveReplayList parseReplayList(List<Map<String, String>> datas) {
        MobileLiveReplayList info = null;
        if (datas != null && datas.size() > 0) {

            info = new MobileLiveReplayList();
            info.replayList = new ArrayList<>();

            for (Map<String, String> data : datas) {
                if (data == null || data.size() <= 0) {
                    continue;
                }
                try {
                    MobileLiveReplayList.MobileLiveReplayItem item = new MobileLiveReplayList.MobileLiveReplayItem();
                    item.anchorUid = Long.parseLong(data.get("uid"));
                    item.ballotCount = Integer.parseInt(data.get("ballot"));
                    item.guestCount = Integer.parseInt(data.get("viewer"));
                    item.record_viewer = Integer.parseInt(data.get("record_viewer"));
                    item.title = data.get("title");
                    item.startTime = Long.parseLong(data.get("t_begin"));
                    item.endTime = Long.parseLong(data.get("t_end"));
                    item.video_url = data.get("video_url");
                    item.image_url = data.get("image_url");
                    item.flag = Integer.parseInt(data.get("flag"));
                    item.live_id = data.get("live_id");

                    // Location prefers key 1 and falls back to position when key 1 is missing or
                    // empty.
                    String location = data.get("1");
                    if (location != null && !location.isEmpty()) {
                        item.location = location;
                    } else {
                        location = data.get("position");
                        item.location = location;
                    }

                    info.replayList.add(item);
                } catch (Exception e) {
                    Logger2.error("MobileLiveCoreImpl", e);
                }
            }
            Logger2.info("MobileLiveCoreImpl", "LeaveReplayInfo=" + info, new Object[0]);
        }
        return info;
    }

    /**
     * Same parsing rules as parseReplayList, plus a required vr number. page is always 1, and
     * isLastPage comes from the caller.
     */
    private AnchorReplayInfo parseAnchorReplayInfo(List<Map<String, String>> datas, int isLast) {
        AnchorReplayInfo info = null;
        if (datas != null && datas.size() > 0) {

            info = new AnchorReplayInfo();
            info.isLastPage = isLast;

            info.replayList = new ArrayList<>();
            info.page = 1;

            for (Map<String, String> data : datas) {
                if (data == null || data.size() <= 0) {
                    continue;
                }
                try {
                    AnchorReplayInfo.AnchorReplayPageInfo replayInfo = new AnchorReplayInfo.AnchorReplayPageInfo();
                    replayInfo.anchorUid = Long.parseLong(data.get("uid"));
                    replayInfo.ballotCount = Integer.parseInt(data.get("ballot"));
                    replayInfo.guestCount = Integer.parseInt(data.get("viewer"));
                    replayInfo.record_viewer = Integer.parseInt(data.get("record_viewer"));
                    replayInfo.title = data.get("title");
                    replayInfo.startTime = Long.parseLong(data.get("t_begin"));
                    replayInfo.endTime = Long.parseLong(data.get("t_end"));
                    replayInfo.video_url = data.get("video_url");
                    replayInfo.image_url = data.get("image_url");
                    replayInfo.flag = Integer.parseInt(data.get("flag"));
                    replayInfo.live_id = data.get("live_id");
                    // A missing vr throws for this item only, so a list of entries without vr
                    // produces an info with an empty replayList.
                    replayInfo.vr = Integer.parseInt(data.get("vr"));

                    String location = data.get("1");
                    if (location != null && !location.isEmpty()) {
                        replayInfo.location = location;
                    } else {
                        location = data.get("position");
                        replayInfo.location = location;
                    }

                    info.replayList.add(replayInfo);
                } catch (Exception e) {
                    Logger2.error("MobileLiveCoreImpl", e);
                }
            }
            Logger2.info("MobileLiveCoreImpl", "AnchorReplayInfo=" + info, new Object[0]);
        }
        return info;
    }

    @Override
    public void setReplayEnabled2(boolean enabled) {
        replayEnabled = enabled;
    }

    public boolean isReplayEnabled2() {
        return replayEnabled;
    }

    @Override
    public void anchorQueryPredict() {
        MobileLiveProtocol.AnchorQueryPredictReq req = new MobileLiveProtocol.AnchorQueryPredictReq();
        sendEntRequest(req);
        Logger2.info("MobileLiveCoreImpl", "anchorQueryPredict: req = " + req.toString(), new Object[0]);
    }

    @Override
    public void anchorStartPredict(long count, String title) {
        MobileLiveProtocol.AnchorStartPredictReq req = new MobileLiveProtocol.AnchorStartPredictReq();
        req.title = title;
        req.count = Uint32.toUInt(count);
        sendEntRequest(req);
        Logger2.info("MobileLiveCoreImpl", "anchorStartPredict: req = " + req.toString(), new Object[0]);
    }

    public void addLocalLike() {
        notifyClients(IMobileLiveClient.class, "onAddLocalLike");
    }

    public boolean isLocalLikeAdded() {
        return localLikeAdded;
    }

    //-------------------------------预测事件START-------------------------

    @Override
    public void anchorAbandonPredict(long pid) {
        MobileLiveProtocol.AnchorAbandonPredictReq req = new MobileLiveProtocol.AnchorAbandonPredictReq();
        req.pid = Uint32.toUInt(pid);
        sendEntRequest(req);
        Logger2.info("MobileLiveCoreImpl", "anchorAbandonPredict: req = " + req.toString(), new Object[0]);
    }
    //-------------------------------预测事件STOP-------------------------

    @Override
    public long getOnlineAndVirtualUserCount() {
        // Real online count of the current sub channel, read from the channel core, plus virtual
        // users. onlineUserListTask uses the channel link core's count instead.
        return ICoreManagerBase.getChannelCore().getOnlineCount(ICoreManagerBase.getChannelCore().getCurrentChannelInfo().subSid) + virtualUserCount;
    }

    /**
     * The reply becomes onGetBs2TokenRsp with result, expiry time and token. A failed send gives
     * -1, 0 and an empty token.
     */
    @Override
    public void getBs2Token(String sName) {
        MobileLiveProtocol.GetBs2TokenReq req = new MobileLiveProtocol.GetBs2TokenReq();
        req.name = sName;
        sendEntRequest(req);
        Logger2.info("MobileLiveCoreImpl", "getBs2TokenReq: req = " + req.toString(), new Object[0]);
    }
    private boolean transcodeResultReceived = false;
    private boolean previewMode;

    /**
     * A file that does not exist sends nothing and notifies nobody. Success reports 0 and failure
     * -1, each with the photo address built below.
     */
    @Override
    public void uploadPhoto(Photo photo) {
        String photoServer = EnvUriSetting.getServerUrl("photo", "http://mobilelivephoto" + UriProvider.PHOTO_UPLOAD_PATH_RESULT);
        String uploadPath = photoServer + "/upload" + File.separator + photo.file.getName();
        // The upload goes to the photo server's upload path, but clients are given the matching
        // photo address. Both use the same file name.
        final String fakePath = photoServer + File.separator + photo.file.getName();
        if (photo.file.exists()) {
            final UploadRequest request = new UploadRequest(uploadPath, null, new ResponseListener<String>()
            {
                @Override
                public void onResponse(String response) {
                    Logger2.i("onResponse", "[uploadToBS2SingleFile].onResponse=" + response, new Object[0]);
                    MobileLiveCoreImpl.this.notifyClients(IMobileLiveClient.class, "onUploadPhotoRsp",
                            0, fakePath);
                }
            }, new ErrorListener()
            {
                @Override
                public void onErrorResponse(RequestError error) {
                    MobileLiveCoreImpl.this.notifyClients(IMobileLiveClient.class, "onUploadPhotoRsp",
                            -1, fakePath);
                    Logger2.i("onResponse", "[uploadToBS2SingleFile].onErrorResponse", new Object[0]);
                    if (error != null) {
                        ResponseData data = error.responseData;
                        String code = "-1";
                        if (data != null) {
                            code = data.statusCode + "";
                        }
                        Logger2.i("onErrorResponse", "[uploadToBS2SingleFile].error=" + error.getMessage()
                                                           + ",code=" + code, new Object[0]);
                    }
                }
            }, new DownloadProgressCallback()
            {
                @Override
                public void onProgress(DownloadProgress progress) {
                    Logger2.i("onProgress",
                            "[uploadToBS2SingleFile].process=" + progress.getProgress(), new Object[0]);
                }
            }, photo.file)
            {
                public String getCacheKey() {
                    return "DEFAULT";
                }
            };
            // The authorization header is taken from photo as given. The body is sent as JPEG,
            // with high priority and a fixed cache key.
            request.getHeaders().put("Authorization", photo.authorization);
            request.getHeaders().put("Content-Type", "image/jpeg");
            request.setMaxRetries(2);
            request.setRetryPolicy(new RetryPolicy(8 * 1000, 1, 0f));
            request.setPriority(Request.Priority.HIGH);
            HttpRequestManager.getInstance().addRequest(request);
            Logger2.i("MobileLiveCoreImpl", "request=" + request, new Object[0]);
        }

    }

    /**
     * The reply gives title, cover and an optional photo url, which becomes empty when absent.
     */
    public void queryRecentLive() {
        MobileLiveProtocol.QueryRecentLiveReq req = new MobileLiveProtocol.QueryRecentLiveReq();
        sendEntRequest(req);
        Logger2.i("MobileLiveCoreImpl", "queryRecentLive: req = " + req.toString(), new Object[0]);
    }

    @Override
    public void queryLiveSetRecord(String pid) {
        MobileLiveProtocol.QueryLiveSetRecordReq req = new MobileLiveProtocol.QueryLiveSetRecordReq();
        req.pid = pid;
        ICoreManagerBase.getEntCore().sendRequest(req, new DefaultEntRetryPolicy(
                10000, 0, 0.5F, false));
        Logger2.i("MobileLiveCoreImpl", "queryLiveSetRecordReq: req = " + req.toString(), new Object[0]);
    }

    /**
     * Clears virtual user state through reset and tells clients to drop replay info. With a
     * non-empty pid it then asks for the tape fans count through the registered mobile live core.
     */
    @Override
    public void resetReplay(String pid) {
        reset();
        notifyClients(IMobileLiveClient.class, "onCleanAllReplayInfo", new Object[] {});
        if (!NameValidator.isEmpty(pid)) {
            ICoreManagerBase.getCore(IMobileLiveCore.class).requestTapeFansCount(pid);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * Returns a view of the first virtualUserCount ids. If the count is larger than the list,
     * subList throws and the whole list is returned instead. The view is backed by virtualUserIds,
     * so later changes to that list reach callers.
     */
    @Override
    public List<Long> getVirtualUserList() {
        if (virtualUserIds != null) {
            try {
                return virtualUserIds.subList(0, (int) virtualUserCount);
            } catch (Exception e) {
                Log.e("MobileLiveCoreImpl", "Empty Catch on getVirtualUserList", e);
            }
        }
        return virtualUserIds;
    }

    public void onChannelChanged(String s) {

    }

    /**
     * Asks the HTTP service for the showTips switch, and the first showTips entry decides the
     * result: 0 with that entry's switch. An empty body, no such entry, a parse error or a failed
     * request each report -1 with true.
     */
    @Override
    public void requestChannelShareTips() {
        ResponseListener<String> called = new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (response == null || response.length() <= 0) {
                    Logger2.w("MobileLiveCoreImpl", "response == null ", new Object[0]);
                    MobileLiveCoreImpl.this.notifyClients(IMobileLiveClient.class, "onGetChannelShareTips", -1, true);
                } else {
                    try {
                        JSONObject ret = new JSONObject(response);
                        JSONArray array = ret.getJSONArray("data");

                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject temp = array.getJSONObject(i);
                            String itemKey = temp.getString("itemKey");
                            // getString throws when an entry lacks itemKey, which sends the whole
                            // response to the catch and reports -1 with true.
                            if (itemKey.equals("showTips")) {
                                boolean enable = temp.getInt("switchs") == 1;
                                MobileLiveCoreImpl.this.notifyClients(IMobileLiveClient.class, "onGetChannelShareTips", 0, enable);
                                return;
                            }
                        }

                        MobileLiveCoreImpl.this.notifyClients(IMobileLiveClient.class, "onGetChannelShareTips", -1, true);
                        Logger2.i("MobileLiveCoreImpl", "enable show tips = " + false, new Object[0]);
                    } catch (Exception e) {
                        Logger2.e("MobileLiveCoreImpl", "e = ", e, new Object[0]);
                        MobileLiveCoreImpl.this.notifyClients(IMobileLiveClient.class, "onGetChannelShareTips", -1, true);
                    }
                }
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                Logger2.e("MobileLiveCoreImpl", "requestChannelShareTipsParam onErrorResponse error = " + error, new Object[0]);
                MobileLiveCoreImpl.this.notifyClients(IMobileLiveClient.class, "onGetChannelShareTips", -1, true);

            }
        };

        String channel_share_tips_uri = UriProvider.CHANNEL_SHARE_TIPS_URI;
        String clientVersion = VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName();
        HttpRequestParams params = new ReportRequestImpl();
        params.put(MobileLiveConstant.CHANNEL_TYPE_KEY, "channelchat");
        params.put("yyVersion", clientVersion);
        params.put("os", "Android");

        HttpRequestManager.getInstance().postRequest(channel_share_tips_uri, params, called, errorListener);
    }

    /**
     * Success notifies 0 with maxMinutes, minMinutes and persions, and all three keys are
     * required. An empty body, a parse error or a failed request sends no notification at all.
     */
    @Override
    public void requestChannelShareTipsParam() {
        ResponseListener<String> called = new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null && response.length() > 0) {

                    try {
                        JSONObject ret = new JSONObject(response);
                        int maxMinutes = ret.getInt("maxMinutes");
                        int minMinutes = ret.getInt("minMinutes");
                        int persions = ret.getInt("persions");
                        Logger2.i("MobileLiveCoreImpl", "requestChannelShareTipsParam " + "maxMinutes=" + maxMinutes + " minMinutes=" + minMinutes + " persions=" + persions, new Object[0]);
                        MobileLiveCoreImpl.this.notifyClients(IMobileLiveClient.class, "onGetChannelShareTipsParam", 0, maxMinutes, minMinutes, persions);
                    } catch (Exception e) {
                        Logger2.e("MobileLiveCoreImpl", e);
                    }
                }
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                Logger2.e("MobileLiveCoreImpl", "requestChannelShareTipsParam onErrorResponse error = " + error, new Object[0]);
            }
        };

        String channel_share_tips_uri = UriProvider.SHARE_TIPS_PARAM_URI;
        HttpRequestParams params = new ReportRequestImpl();

        HttpRequestManager.getInstance().postRequest(channel_share_tips_uri, params, called, errorListener);
    }

    @Override
    public void reportReplay() {
        notifyClients(IMobileLiveClient.class, "replayReport", new Object[] {});
    }

    @Override
    public void reportReplayFinish() {
        notifyClients(IMobileLiveClient.class, "replayReportFinish", new Object[] {});
    }

    /**
     * Probes microphone access by starting a 44.1 kHz stereo 16-bit recording. It returns false
     * only when the recorder was created but is not recording after startRecording. An exception
     * while creating the recorder is logged and still gives true.
     */
    public boolean checkRecordAuth() {
        try {
            int audioSource = MediaRecorder.AudioSource.MIC;
            int sampleRateInHz = 44100;
            int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            int bufferSizeInBytes = AudioRecord
                    .getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);

            AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat,
                                          bufferSizeInBytes);
            if (audioRecord != null) {

                try {
                    audioRecord.startRecording();
                } catch (Throwable e) {
                    Logger2.e("MobileLiveCoreImpl", e);
                }

                // A recorder that failed to start is released before returning false, so the
                // microphone is not left held.
                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {

                    audioRecord.release();
                    return false;
                }

                audioRecord.stop();
                audioRecord.release();
            }
        } catch (Throwable e) {
            Logger2.e("MobileLiveCoreImpl", e);
        }
        return true;
    }

    /**
     * Chooses the first camera facing the preferred side, front unless the preference says back,
     * and falls back to id 0. It then tries up to three times to open that camera and write back
     * its own parameters, and returns true on the first success.
     */
    @Override
    public boolean checkCameraAuth() {
        boolean isPref = PrefUtil.instance()
                .getBoolean(MobileLiveConstant.CAMERA_FACING_PREF_KEY, true);
        int cameraID = -1;
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();
            for (int cameraId = 0; cameraId < cameraCount; cameraId++) {
                Camera.getCameraInfo(cameraId, cameraInfo);

                if (isPref && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    //前置摄像头
                    cameraID = cameraId;
                    break;
                }
                if (!isPref && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    //后置摄像头
                    cameraID = cameraId;
                    break;
                }

            }
        } catch (Exception e) {
            Logger2.i("MobileLiveCoreImpl", "CameraInfo:" + e, new Object[0]);
        }

        // Also covers devices with no camera on the preferred side and a failed camera query; id 0
        // is then tried.
        if (cameraID == -1) {
            cameraID = 0;
        }
        Camera cameraInstance = null;
        // Each attempt releases the camera in finally, including the successful one, so a true
        // result leaves no camera open.
        for (int i = 0; i < 3; i++) {
            try {
                cameraInstance = Camera.open(cameraID);
                Camera.Parameters parameters = cameraInstance.getParameters();
                cameraInstance.setParameters(parameters);
                Logger2.i("MobileLiveCoreImpl", "openCamera OK cameraID:" + cameraID + " try time=" + i,
                          new Object[0]);

                return true;
            } catch (Exception e) {
                Logger2.e("MobileLiveCoreImpl",
                          "openCamera cameraID:" + cameraID + " try time="
                          + i + " " + e, new Object[0]);
            } finally {
                try {
                    if (cameraInstance != null) {
                        cameraInstance.release();
                        cameraInstance = null;
                    }
                } catch (Exception e) {
                    Logger2.e("MobileLiveCoreImpl", "checkRecordAuth release IOException " + e,
                              new Object[0]);
                }
            }
        }

        return false;
    }

    @Override
    public void queryChannelIdByUid(long uid)
    {
        MobileLiveProtocol.PGetChannelIdByUidReq req = new MobileLiveProtocol.PGetChannelIdByUidReq();
        req.uid = Uint32.toUInt(uid);
        sendEntRequest(req);
    }

    @Override
    public void querySingerIsGoldSinger(long uid)
    {
        MobileLiveProtocol.PQuerySingerIsGoldSingerReq req = new MobileLiveProtocol.PQuerySingerIsGoldSingerReq();
        req.uid = Uint32.toUInt(uid);
        sendEntRequest(req);
    }

    @Override
    public void findLiveRecordWhite(long uid, long cid)
    {
        MobileLiveProtocol.FindLiveRecordWhiteReq4MobileReq req = new MobileLiveProtocol.FindLiveRecordWhiteReq4MobileReq();
        req.uid = Uint32.toUInt(uid);
        req.cid = Uint32.toUInt(cid);
        sendEntRequest(req);
    }

    public void startTranscodeLegacy(int terminalType, int appType, String pid, int scale, long topcid,
                                     long subcid, long uid, int videoBitrate, boolean isRecord,
                                     int recordType
    ) {
        throw new UnsupportedOperationException("This method has been removed!");
    }

    /**
     * Builds the transcode result query from the live config and sends it as JSONP. The answer
     * arrives in onReceiveJSONP and a send failure in onError; both lead to
     * startLiveAfterGetCodeConfig.
     */
    public void startTranscode(ILiveConfig liveConfig, long uid, long cid, long subcid,
                               int terminalType
    ) {
        MobileLiveTranscodingReq mobileLiveTranscodingReq = new MobileLiveTranscodingReq();

        // JSONP_URI is static, so this call and switchTranscode each set it for the request built
        // next. onReceiveJSONP and onError tell the two kinds apart by this uri.
        MobileLiveTranscodingReq.JSONP_URI = "/mobtranscode/getTranscodeResultMob";
        mobileLiveTranscodingReq.setYyversion(
                VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName());
        mobileLiveTranscodingReq.setWidth(liveConfig.getVideoWidth());
        mobileLiveTranscodingReq.setHeight(liveConfig.getVideoHeight());
        mobileLiveTranscodingReq
                .setScale(liveConfig.isLandscape() ? "16_9" : "9_16");
        mobileLiveTranscodingReq.setBitrate(liveConfig.getVideoBitRate());
        mobileLiveTranscodingReq.setUid(uid);
        mobileLiveTranscodingReq.setCid(cid);
        mobileLiveTranscodingReq.setSubcid(subcid);
        mobileLiveTranscodingReq.setFramerate(liveConfig.getVideoFrameRate());
        mobileLiveTranscodingReq.setIsmac(liveConfig.isAudioOnly());
        mobileLiveTranscodingReq.setTerminalType(terminalType);

        if (null != liveConfig.getCodecType()) {
            // The last three characters of the codec enum name get an h prefix; for example, a
            // name ending in 265 gives h265.
            String videocodetype = liveConfig.getCodecType().name();
            String tempStr = videocodetype.substring(videocodetype.length() - 3);
            tempStr = "h" + tempStr;
            mobileLiveTranscodingReq.setExtendInfo(
                    Build.MODEL, liveScene, liveSource, tempStr);
        }
        else {
            mobileLiveTranscodingReq
                    .setExtendInfo(Build.MODEL, liveScene, liveSource);
        }

        // Cleared right before the send, so the flags only reflect a result or failure that
        // arrives after this request.
        transcodeResultReceived = false;
        transcodeErrorHandled = false;
        IEntJSONPCore iEntJSONPCore = ICoreManagerBase.getCore(IEntJSONPCore.class);
        iEntJSONPCore.send(mobileLiveTranscodingReq);
        Logger2
                .i("MobileLiveCoreImpl", "mobLiveTransCodeReq mobileLiveTranscodingReq：" + mobileLiveTranscodingReq,
                   new Object[0]);
        StatisticManager.getInstance()
                .getStatistic(ChannelStatistic.class)
                .reportTranscode();

    }

    public void switchTranscodeLegacy(
            int terminalType, int appType, String pid, int scale, long topcid, long subcid, long uid,
            int newBitrate
    )
    {
        throw new UnsupportedOperationException("This method has been removed!");
    }

    /**
     * Same request as startTranscode on the switch uri, without the audio-only and terminal type
     * fields. Only transcodeResultReceived is reset, and the answer does not start the live,
     * because onReceiveJSONP checks the uri.
     */
    @Override
    public void switchTranscode(ILiveConfig liveConfig, long uid, long cid, long subcid) {
        MobileLiveTranscodingReq mobileLiveTranscodingReq = new MobileLiveTranscodingReq();

        MobileLiveTranscodingReq.JSONP_URI = "/mobtranscode/switchTranscodeResultMob";
        mobileLiveTranscodingReq.setYyversion(
                VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName());
        mobileLiveTranscodingReq.setWidth(liveConfig.getVideoWidth());
        mobileLiveTranscodingReq.setHeight(liveConfig.getVideoHeight());
        mobileLiveTranscodingReq
                .setScale(liveConfig.isLandscape() ? "16_9" : "9_16");
        mobileLiveTranscodingReq.setBitrate(liveConfig.getVideoBitRate());
        mobileLiveTranscodingReq.setUid(uid);
        mobileLiveTranscodingReq.setCid(cid);
        mobileLiveTranscodingReq.setSubcid(subcid);
        mobileLiveTranscodingReq.setFramerate(liveConfig.getVideoFrameRate());

        if (null != liveConfig.getCodecType()) {
            String videocodetype = liveConfig.getCodecType().name();
            String tempStr = videocodetype.substring(videocodetype.length() - 3);
            tempStr = "h" + tempStr;
            mobileLiveTranscodingReq.setExtendInfo(
                    Build.MODEL, liveScene, liveSource, tempStr);
        }
        else {
            mobileLiveTranscodingReq
                    .setExtendInfo(Build.MODEL, liveScene, liveSource);
        }

        // Reset before sending, so the first answer after the switch is the one applied.
        transcodeResultReceived = false;

        IEntJSONPCore iEntJSONPCore = ICoreManagerBase.getCore(IEntJSONPCore.class);
        iEntJSONPCore.send(mobileLiveTranscodingReq);
        Logger2.i("MobileLiveCoreImpl", "mobLiveSwitchTransCodeReq", new Object[0]);
    }

    /**
     * Both the reply and a failed send are only logged.
     */
    @Override
    public void shareRecord(String pid, long topCid, long subCid, long anchorUid, long userUid,
                            String channel
    ) {
        MobileLiveProtocol.ShareRecordReq req = new MobileLiveProtocol.ShareRecordReq();
        req.pid = pid;
        req.topCid = Uint32.toUInt(topCid);
        req.subCid = Uint32.toUInt(subCid);
        req.anchorUid = Uint32.toUInt(anchorUid);
        req.userUid = Uint32.toUInt(userUid);
        req.channel = channel;
        sendEntRequest(req);
        Logger2.i("MobileLiveCoreImpl", "shareRecordReq: pid=" + pid + ", topCid=" + topCid + ", subCid=" + subCid
                        + ", anchorUid=" + anchorUid + ", userUid=" + userUid + ", channel="
                        + channel,
                  new Object[0]);
    }

    @Override
    public void isNeedRecord(String pid) {
        MobileLiveProtocol.IsNeedRecordReq req = new MobileLiveProtocol.IsNeedRecordReq();
        req.pid = pid;
        sendEntRequest(req);
        Logger2.i("MobileLiveCoreImpl", "IsNeedRecord req=" + req, new Object[0]);
    }

    /**
     * Separate from the media core's LiveConfig type. clearLiveState sets it back to NOT_LIVING.
     */
    @Override
    public void setLiveType(MobileLiveType liveType) {
        this.liveType = liveType;
    }

    @Override
    public MobileLiveType getLiveType() {
        return liveType;
    }

    @Override
    public void setPreviewMode(boolean isPreviewMode) {
        Logger2.i("MobileLiveCoreImpl", "setMobileLiveIsPreviewMode isPreviewMode:" + isPreviewMode, new Object[0]);
        previewMode = isPreviewMode;
    }

    @Override
    public boolean isPreviewMode() {
        Logger2.i("MobileLiveCoreImpl", "getMobileLiveIsPreviewMode isPreviewMode:" + previewMode, new Object[0]);
        return previewMode;
    }

    @Override
    public void setReplayEnabled(boolean isReplayEnabled) {
        replayEnabled = isReplayEnabled;
    }

    @Override
    public boolean isReplayEnabled() {
        return replayEnabled;
    }

    @Override
    public void setLiveCode(String code) {
        this.liveCode = code;
    }

    @Override
    public String getLiveCode() {
        return liveCode;
    }

    private boolean transcodeInfoReceived = false;

    public void setVideoViewSite(MediaVideoViewSite videoViewSite) {
        this.videoViewSite = videoViewSite;
    }

    public MediaVideoViewSite getVideoViewSite() {
        return videoViewSite;
    }

    @Override
    public String getPricyUrl() {
        return pendingUrl;
    }

    @Override
    public String getPricyBtnText() {
        return pendingName;
    }

    /**
     * With recordFlag set, recording starts right away. Otherwise a positive recordseconds
     * schedules a start after recorddelay seconds and a stop recordseconds after that, and both
     * tasks check that the user is still the anchor. For example, delay 10 and seconds 30 start at
     * 10 s and stop at 40 s.
     */
    @CoreEvent(coreClientClass = IMediaClient.class)
    /**
     * 直播开始，安排录制任务
     */
    public void onStartLive() {
        Logger2.info("MobileLiveCoreImpl", "anhe:record task notifiy");
        if (mobileLiveInfo != null) {
            if (mobileLiveInfo.recordFlag) {
                ICoreManagerBase.getMediaCore().startRecord(mobileLiveInfo.programId);
            } else {
                if (mobileLiveInfo.recordseconds > 0) {
                    qualityReportTask = new Runnable() {
                        @Override
                        public void run() {
                            if (isCurrentUserAnchor()) {
                                ICoreManagerBase.getMediaCore().startRecord(mobileLiveInfo.programId);
                            } else {
                                cancelPendingTasks();
                            }
                        }
                    };
                    linkBrokenTask = new Runnable() {
                        @Override
                        public void run() {
                            if (isCurrentUserAnchor()) {
                                ICoreManagerBase.getMediaCore().stopRecord();
                            }
                        }
                    };
                    // These run on TaskScheduler, not the handler, so the handler clear in
                    // leaveCurrentChannel does not reach them. cancelPendingTasks removes them
                    // separately.
                    TaskScheduler.getInstance().postDelayed(qualityReportTask, mobileLiveInfo.recorddelay * 1000);
                    TaskScheduler.getInstance().postDelayed(linkBrokenTask, (mobileLiveInfo.recorddelay + mobileLiveInfo.recordseconds) * 1000);
                }
            }
        }
    }

    private void clearPendingTasks() {
        cancelPendingTasks();
        handler.removeCallbacks(rtmpPublishStatusTask);
    }

    /**
     * Only the latest pair of record tasks is removed, because each onStartLive overwrites both
     * fields.
     */
    private void cancelPendingTasks() {
        if (qualityReportTask != null) {
            TaskScheduler.getInstance().removeCallbacks(qualityReportTask);
        }
        if (linkBrokenTask != null) {
            TaskScheduler.getInstance().removeCallbacks(linkBrokenTask);
        }
    }

    /**
     * Reads the auth reply into mobileLiveInfo and picks the next step. A successful reply with a
     * positive cid saves descant stream details, stores the outcome in liveInfoHolder and starts
     * the transcode query, so onGetAnchorAuth waits for startLiveAfterGetCodeConfig. Any other
     * reply notifies onGetAnchorAuth at once.
     */
    public void onAnchorAuthRsp(IEntProtocol entProtocol) {
        MobileLiveProtocol.AnchorAuthRsp rsp = (MobileLiveProtocol.AnchorAuthRsp) entProtocol;
        Logger2.info("MobileLiveCoreImpl", "onReceive: AnchorAuthRsp rsp.result = " + String.valueOf(rsp.result));
        String msg = "";
        String timestamp = "";
        String programID = "";
        long result = rsp.result.longValue();
        int continueFlag = 0;
        int auth_type = 0;
        // Set to true on every auth reply, before any key is read.
        mobileLiveInfo.recordFlag = true;
        if (rsp.extendInfo != null) {
            msg = rsp.extendInfo.get("msg");
            timestamp = rsp.extendInfo.get("timestamp");
            programID = rsp.extendInfo.get("programID");

            // anti equal to 1 replaces the server result with 111, which then takes the immediate
            // notification path.
            if (rsp.extendInfo.containsKey("anti") && rsp.extendInfo.get("anti") != null
                    && rsp.extendInfo.get("anti").equals("1")) {
                result = 111L;
            }

            // auth_type is 1 for binding and 2 for chtype. When both are 1, chtype wins because it
            // is checked last.
            if (rsp.extendInfo.containsKey("binding") && rsp.extendInfo.get("binding") != null
                    && rsp.extendInfo.get("binding").equals("1")) {
                auth_type = 1;
            }

            if (rsp.extendInfo.containsKey("chtype") && rsp.extendInfo.get("chtype") != null
                    && rsp.extendInfo.get("chtype").equals("1")) {
                auth_type = 2;
            }
            if (rsp.extendInfo.containsKey("continue_flag") && rsp.extendInfo.get("continue_flag") != null) {
                continueFlag = StringUtil.safeParseInt(rsp.extendInfo.get("continue_flag"));
            }
            if (rsp.extendInfo.containsKey("ts") && rsp.extendInfo.get("ts") != null) {
                mobileLiveInfo.liveStartTime = StringUtil.safeParseLong(rsp.extendInfo.get("ts"));
            }
            mobileLiveInfo.horizontalStreamMeta = rsp.extendInfo.get("hrl");
            mobileLiveInfo.verticalStreamMeta = rsp.extendInfo.get("vrl");
            mobileLiveInfo.programId = programID;
        }
        // cid is stored whatever the result, while authCid is set only on success;
        // isCurrentUserAnchor and startLive depend on authCid.
        mobileLiveInfo.cid = rsp.cid.longValue();

        if (result == 0L) {
            mobileLiveInfo.authCid = rsp.cid.longValue();
            Logger2.info("MobileLiveCoreImpl", "set authCid " + mobileLiveInfo.authCid);
            if (rsp.cid.longValue() > 0L) {
                // Descant details are kept only when all four keys are present; otherwise any
                // earlier descant info is cleared.
                if (rsp.extendInfo.containsKey("flvUrl") && rsp.extendInfo.containsKey("rtmpUrl")
                        && rsp.extendInfo.containsKey("src_vstream_uid") && rsp.extendInfo.containsKey("src_vstream_appid")) {

                    mobileLiveInfo.descantLiveInfo.flvUrl = rsp.extendInfo.get("flvUrl");
                    mobileLiveInfo.descantLiveInfo.rtmpUrl = rsp.extendInfo.get("rtmpUrl");
                    mobileLiveInfo.descantLiveInfo.srcStreamUid = StringUtil.safeParseLong(rsp.extendInfo.get("src_vstream_uid"));
                    mobileLiveInfo.descantLiveInfo.srcStreamAppId = StringUtil.safeParseInt(rsp.extendInfo.get("src_vstream_appid"));

                } else {
                    mobileLiveInfo.descantLiveInfo.clear();
                }
                liveInfoHolder.authType = auth_type;
                liveInfoHolder.cid = rsp.cid.longValue();
                liveInfoHolder.continueFlag = continueFlag;
                liveInfoHolder.timestamp = timestamp;
                liveInfoHolder.msg = msg;
                liveInfoHolder.programId = programID;
                liveInfoHolder.result = result;
                // The camera config is read with true. The cid serves as both top and sub channel
                // id, and 2 is the terminal type passed to startTranscode.
                LiveConfig liveConfig = ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).getCameraConfig(true);
                long myUid = LoginUtil.getUid();
                Logger2.info("MobileLiveCoreImpl", "request trancodeconfig liveConfig" + liveConfig);
                this.startTranscode(liveConfig, myUid, rsp.cid.longValue(), rsp.cid.longValue(), 2);
                return;
            }
        }
        notifyClients(IMobileLiveClient.class, "onGetAnchorAuth", result, rsp.cid.longValue(), msg, timestamp, programID, auth_type, continueFlag);
    }

    /**
     * Handles one transcode answer per request. The first info after startTranscode or
     * switchTranscode goes to the media core, and only the result query's answer goes on to start
     * the live. A null info still uses up that one answer, so nothing starts.
     */
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onReceiveJSONP(MobileLiveTranscodingInfo info) {
        Logger2.info("MobileLiveCoreImpl", "onReceiveJSONP info = " + info);
        if (!transcodeResultReceived) {// only the first received info is handled
            transcodeResultReceived = true;
            if (info != null) {
                StatisticManager.getInstance().getStatistic(ChannelStatistic.class).reportTranscodeReceived();
                ICoreManagerBase.getMediaCore().handleTranscodingInfo(info);
                if ("/mobtranscode/getTranscodeResultMob".equals(info.uri)) {
                    startLiveAfterGetCodeConfig();
                }
            }
        }
    }

    /**
     * The transcode config could not be fetched: the live goes on with the current config, as it
     * does once a config arrives.
     */
    private void handleTranscodeQueryFailure() {
        startLiveAfterGetCodeConfig();
    }

    /**
     * Reports the auth outcome that onAnchorAuthRsp saved, then fetches the pricy config if none
     * is stored yet.
     */
    public void startLiveAfterGetCodeConfig() {

        Logger2.info("MobileLiveCoreImpl", "startLiveAfterGetCodeConfig");
        notifyClients(IMobileLiveClient.class, "onGetAnchorAuth", liveInfoHolder.result, liveInfoHolder.cid, liveInfoHolder.msg,
                liveInfoHolder.timestamp, liveInfoHolder.programId, liveInfoHolder.authType, liveInfoHolder.continueFlag);

        this.requestPricyConfig();
    }

    /**
     * Fetches only while pendingUrl is empty. A response with flag 1 stores url and btntext; any
     * other flag, a malformed body or an error leaves them empty, so the next live start asks
     * again.
     */
    public void requestPricyConfig() {
        if (TextUtils.isEmpty(this.pendingUrl)) {

            Logger2.info("MobileLiveCoreImpl", "requestPricyConfig");
            HttpRequestManager.getInstance().submitGetRequest(UriProvider.PRICY_CONFIG_URL,
                    null, new ResponseListener<String>() {

                        @Override
                        public void onResponse(String result) {
                            Logger2.info("MobileLiveCoreImpl", "requestPricyConfig:" + result);
                            try {
                                JSONObject res_config = new JSONObject(result);

                                // getString throws when flag, url or btntext is missing, and the
                                // catch logs it with both values left as they were.
                                if (res_config.getString("flag").equals("1")) {
                                    pendingUrl = res_config.getString("url");
                                    pendingName = res_config.getString("btntext");
                                }
                            } catch (Throwable ex) {
                                Logger2.error("MobileLiveCoreImpl", "requestPricyConfig:" + ex);
                            }
                        }

                    },

                    new ErrorListener() {
                        @Override
                        public void onErrorResponse(RequestError error) {
                            Logger2.error("MobileLiveCoreImpl", "requestPricyConfig:" + error);
                        }
                    });


        }
    }


    @Override
    public void requestUserLiveContext() {
        MobileLiveProtocol.GetUserLiveContextReq reqGLCC = new MobileLiveProtocol.GetUserLiveContextReq();
        this.sendEntRequest(reqGLCC);
        Logger2.info("MobileLiveCoreImpl", "getUserLiveContext req=" + reqGLCC);
    }

    public boolean getLiveStarted() {
        return this.linkEnabled;
    }

    @Override
    public void setLiveStarted(boolean linkEnabled) {
        this.linkEnabled = linkEnabled;
    }

    /**
     * Stores an absolute deadline on the elapsed-realtime clock instead of running a timer. Time
     * spent asleep therefore counts toward the ban.
     */
    @Override
    public void startCountdown(int seconds) {
        forbidUntil = SystemClock.elapsedRealtime() + seconds * 1000L;
    }

    /**
     * Rounds up to whole seconds: 1500 ms left gives 2, 1 ms gives 1, and a deadline already past
     * gives 0.
     */
    @Override
    public int getForbidTime() {
        long left = forbidUntil - SystemClock.elapsedRealtime();
        return left > 0 ? (int) ((left + 999) / 1000) : 0;
    }

    @Override
    public void setBatteryLevel(int level) {
        batteryLevel = level;
    }

    @Override
    public void setChargingState(int state) {
        chargingState = state;
    }

    @Override
    public void setKeepLive(int keepLive) {
        this.keepLive = keepLive;
    }

    @Override
    public void setLiveGameId(String gameId) {
        liveGameId = gameId;
    }

    @Override
    public void setLiveQuit(boolean quit) {
        liveQuit = quit;
    }

    @Override
    public void setQuickPlayLive(boolean quickPlay) {
        quickPlayLive = quickPlay;
    }

    @Override
    public void setCameraFront(boolean front) {
        cameraFront = front;
    }

    @Override
    public boolean isFrontCamera() {
        return cameraFront;
    }

    @CoreEvent(coreClientClass = IForeBackgroundClient.class)
    public void onFore2background() {
        inBackground = true;
    }

    @CoreEvent(coreClientClass = IForeBackgroundClient.class)
    public void onBack2foreground() {
        inBackground = false;
    }

    @Override
    public boolean isInBackground() {
        return inBackground;
    }

    /** The torch state is the media core's (it drives the camera). */
    @Override
    public boolean isFlashOn() {
        return ICoreManagerBase.getMediaCore().isFlashOn();
    }

    @Override
    public void setFlashOn(boolean on) {
        ICoreManagerBase.getMediaCore().setFlashOn(on);
    }

    /** Map settings reach this core through its own requests; a pushed map changes nothing here. */
    @Override
    public void updateConfig(Map<String, String> config) {
        AppLog.info(LOG_TAG, "updateConfig: " + config, new Object[0]);
    }

    /**
     * type 0 asks for hot order and any other type sends an empty order. The reply becomes
     * onQueryUserReplayList, and a failed send becomes onQueryUserReplayListError.
     */
    public void queryUserReplayList2(long uid, int offset, int count, int type) {
        Logger2.info("MobileLiveCoreImpl", "queryUserReplayList(long uid, int offset, int count, int type) : " + uid + ", " + offset + ", " + count + ", " + type);
        MobileLiveProtocol.QueryUserReplayReq queryUserReplayReq = new MobileLiveProtocol.QueryUserReplayReq();
        queryUserReplayReq.uid = Uint32.toUInt(uid);
        queryUserReplayReq.offset = Uint32.toUInt(offset);
        queryUserReplayReq.count = Uint32.toUInt(count);
        if (type == 0) {
            queryUserReplayReq.extendInfo.put("order", "hot");
        } else {
            queryUserReplayReq.extendInfo.put("order", "");
        }
        this.sendEntRequest(queryUserReplayReq);
        Logger2.info("MobileLiveCoreImpl", "QueryUserReplayReq: req = " + queryUserReplayReq.toString());
    }

    @Override
    public void setLiveSource(int liveSource) {
        this.liveSource = liveSource;
    }

    @Override
    public void setLiveScene(int extra) {
        this.liveScene = extra;
    }

    public void showPersonPager(long uid,int userType) {
        Logger2.info("MobileLiveCoreImpl", "showPersonPagerInMobileLive(long uid, int userType) : " + uid + ", " + userType);

        notifyClients(IMobileLiveClient.class, "onShowPersonPagerInMobileLive", uid,userType);

    }

    /**
     * Wraps the code in an AnchorAuthResult and hands it to AuthResultDialogs for the given
     * activity.
     */
    public void showLiveDialog(Activity activity, int code) {
        AnchorAuthResult authResult = new AnchorAuthResult(code);
        AuthResultDialogs authDialogs = new AuthResultDialogs(activity);
        authDialogs.onAuthResult(authResult);
    }

    @Override
    public void stopMobileLiveToChannel2() {
        Logger2.info("MobileLiveCoreImpl", "stopMobileLiveToChannel()");

        MobileLiveModelManager.getInstance().stopModelImmediate(31, "");
    }

    /**
     * 通知关闭直播
     *
     */
    @Override
    public void notifyStopCurrentLive() {
        Logger2.info("MobileLiveCoreImpl", "notifyStopCurrentLive()");

        notifyClients(IMobileLiveClient.class,
                "onNotifyStopCurrentLive");
    }

    /**
     * 通知直播结束
     */
    @Override
    public void notifyLiveEnd(Map<String, String> extend) {
        Logger2.info("MobileLiveCoreImpl", "onLiveEnd()");

        notifyClients(IMobileLiveClient.class,
                 "onLiveEndNotify",extend);
    }

    /**
     * Copies six stream flags into a string map and reports it as onLiveEndNotify 500 ms later on
     * the handler. A channel leave within that delay removes the pending report, because
     * leaveCurrentChannel clears every handler callback.
     */
    @CoreEvent(coreClientClass = IMediaClient.class)
    /**
     * 直播结束
     */
    public void onMediaVideoStop(StreamInfo streamInfo) {
        Logger2.info("MobileLiveCoreImpl", "onMediaVideoStop : streamInfo=" + streamInfo.toString());
        final Map<String, String> extend = new HashMap<>();
        extend.put("streamToUid", String.valueOf(streamInfo.streamToUid));
        extend.put("streamFlag", String.valueOf(streamInfo.streamFlag));
        extend.put("isConneectorLive", String.valueOf(streamInfo.isConnectorLive));
        extend.put("isTransChannelLianMai", String.valueOf(streamInfo.isTransChannelLianMai));
        extend.put("isDualCamera", String.valueOf(streamInfo.isDualCamera));
        extend.put("isVrStream", String.valueOf(streamInfo.isVrStream));

        // The map is final and built before posting, so the delayed task reports the values as
        // they were when the stop arrived.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyLiveEnd(extend);
            }
        }, 500L);

    }

    /**
     * oper 0 leaves cross-channel lian mai: it reopens the apply switch if it was closed here,
     * returns to single live and resets the lian mai core. oper 1 enters it: it first stops the
     * current live for double, first lian mai or connector types, then closes the switch and
     * switches to the across type. Any other value does nothing.
     */
    @CoreEvent(coreClientClass = IWebViewClient.class)
    public void onStartUpYearPk(long sid, long ssid, int oper) {
        Logger2.info(this, "kql onStartUpYearPk MobileLiveCoreImpl onStartUpYearPk =====> sid=" + sid + " ssid="
                +  ssid + " status=" + oper);
        int MAX_LIVING_ERROR_CODE =0;
        // The code passed to the lian mai core depends only on whether the service setting is dev
        // or test.
        if(BaseEnv.getInstance().getSvcSetting() == BaseEnv.SvcSetting.Dev
                || BaseEnv.getInstance().getSvcSetting() == BaseEnv.SvcSetting.Test){
            MAX_LIVING_ERROR_CODE= 22014;
        }else{
            MAX_LIVING_ERROR_CODE= 15013;
        }
        if(oper == 0 ){
            tempCloseLianMaiApply(false);
            ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).setLiveType(LiveConfig.Type.SINGLE);
            ICoreManagerBase.getCore(ILianMaiCore.class).exitTransChannelLianMai(MAX_LIVING_ERROR_CODE, sid, ssid, -1);
            ICoreManagerBase.getCore(ILianMaiCore.class).toUnTransChannelLianMaiMode();
            ICoreManagerBase.getCore(ILianMaiCore.class).transChannelLianMaiReset();
        }else if(oper == 1 ){
            LiveConfig config = (LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig();
            if(config.type == LiveConfig.Type.DOUBLE || config.type == LiveConfig.Type.LIANMAI_1st || config.type == LiveConfig.Type.YYCONNECTOR){
                CoreFactory.getCore(IMobileLiveCore.class).notifyStopCurrentLive();

            }
            tempCloseLianMaiApply(true);
            ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).setLiveType(LiveConfig.Type.ACROSS);
            ICoreManagerBase.getCore(ILianMaiCore.class).startTransChannelLianMai(MAX_LIVING_ERROR_CODE,sid, ssid, -1);
            ICoreManagerBase.getCore(ILianMaiCore.class).toTransChannelLianMaiMode();
        }

    }


    /**
     * Sends the HQ sound query. The reply, matched under the video warn group, is forwarded as
     * onPQueryAnchorHQSoundRsp only on result 0.
     */
    @Override
    public void queryLiveOverInfo() {
        sendEntRequest(new MobileLiveProtocols.QueryAnchorHQSoundReq());
    }


    @Override
    public boolean getMobileLiveEnabled() {
        return this.mobileLiveEnabled;
    }

    /**
     * The preference is written before the field, under the same key that initialized
     * mobileLiveEnabled.
     */
    @Override
    public void setMobileLiveEnabled(boolean enabled) {
        PrefUtil.getInstance().putBoolean("MobileLiveCoreImpl", enabled);
        this.mobileLiveEnabled = enabled;
    }

    @Override
    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }

    @Override
    public String getChannelKey() {
        return channelKey;
    }

    /**
     * The reply comes back under the live service id and is forwarded as onGetLiveOVerHint with
     * the hint text.
     */
    @Override
    public void queryLiveOverHint() {
        sendEntRequest(new MobileLiveProtocols.QueryLiveOverHintReq());
        if (!Logger2.isAboveDebugLevel()) {
			Logger2.debug("xiaolu", "queryLiveOverHint done", new Object[0]);
		}
    }

    /**
     * Sends the photo url and nickname in extend. The reply is forwarded field by field as
     * onGetLiveOverAchievement.
     */
    @Override
    public void queryLiveOverAchievement(String picUrl, String nick) {
        MobileLiveProtocols.QueryLiveAchievementReq  req =  new MobileLiveProtocols.QueryLiveAchievementReq();
        req.extend.put("photoURL", picUrl);
        req.extend.put("nickName",nick);
        this.sendEntRequest(req);
        if (!Logger2.isAboveDebugLevel()) {
			Logger2.debug("xiaolu", "queryLiveOverAchievement done", new Object[0]);
		}
        if (!Logger2.isAboveDebugLevel()) {
			Logger2.debug("xiaolu", req.toString(), new Object[0]);
		}
    }

}
