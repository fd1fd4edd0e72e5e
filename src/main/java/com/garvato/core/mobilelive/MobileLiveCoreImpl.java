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
import com.yy.mobile.liveapi.mobilelive.IMobileLiveCore;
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
import com.garvato.core.channel.ChannelHelper;
import com.garvato.core.config.Config;
import com.garvato.core.config.ConfigListener;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.config.livesettings.MobileLiveDescantConfig;
import com.garvato.core.ent.DefaultEntRetryPolicy;
import com.garvato.core.ent.v2.ProtosMapperV2;
import com.garvato.core.jsonp.EntJSONPProtocolsMapper;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.media.MediaCoreImpl;
import com.garvato.core.utils.IHandlerCore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 移动直播中间件
 */
public class MobileLiveCoreImpl extends AbstractBaseCore implements IMobileLiveCore, ConfigListener, IMobileLiveCoreInner {

    private static final String LOG_TAG = "MobileLiveCoreImpl";

    private static final String LOG_TAG_SECONDARY = "MobileLiveCoreImpl";

    private static final int FLASH_TIMEOUT_MS = 70000;

    public static final boolean DEBUG_ENABLED = AppConfig.getInstance().isDebuggable();

    public static String cachedUrl;

    private TranscodeContext liveInfoHolder;

    public MobileLiveCoreImpl() {
        AppLog.info(LOG_TAG, "constructor", new Object[0]);
        ICoreManagerBase.addClient(this);
        registerProtocols();
        mobileLiveInfo = new MobileLiveInfo();
        liveInfoHolder = new TranscodeContext();
        MobileLiveUrls.switchEnv(EnvUriSetting.getUriSetting());
        // The assist core is optional; it is enabled only when registered.
        if (ICoreManagerBase.getCore(IMobileLiveAssistCore.class) != null) {
            ((IMobileLiveAssistCore) ICoreManagerBase.getCore(IMobileLiveAssistCore.class)).setEnabled(true);
        }

        // getConfig must return a non-null config here, otherwise construction fails before event
        // subscriptions are set up.
        MobileLiveDescantConfig config = (MobileLiveDescantConfig) ((IConfigCore) ICoreManagerBase.getCore(IConfigCore.class)).getConfig(MobileLiveDescantConfig.class);
        config.addConfigListener(this);

        initEventSubscriptions();
    }

    private void initEventSubscriptions() {
        subscribeLoginLinkErrors();
    }

    void subscribeLoginLinkErrors() {
        // Link errors are handled on the main thread and forwarded to clients as
        // anchorMobileLiveVideoLinkBroken, the same notification anchorLinkBrokenTask sends.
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

    private void registerProtocols() {
        MobileLiveProtocol.registerProtocols();
        MobileLiveProtocols2.registerProtocols();
        MobileLiveExtraProtocols.registerProtocols();
        MobileLiveProtocols.registerProtocols();
        EntJSONPProtocolsMapper.register(new Class[]{MobileLiveTranscodingRsp.class});
    }

    private void checkProtocolRegistered() {
        // AnchorAuthRsp serves as a probe: if the mapper cannot find it, every protocol group is
        // registered again.
        if (ProtosMapperV2.getMapper(MobileServers.SERVICE_APP)
                .findProtocol(MobileLiveProtocol.AnchorAuthRsp.MAX_TYPE.intValue(), MobileLiveProtocol.AnchorAuthRsp.MIN_TYPE.intValue()) == null) {
            AppLog.info("MobileLiveCoreImpl", "checkProtocolRegister, registerProtocols", new Object[0]);
            registerProtocols();
        }
    }

    public void onConfigUpdate(Config config) {
        // Other config types passed to this listener are ignored.
        if (config instanceof MobileLiveDescantConfig) {
            AppLog.info(LOG_TAG, "onUpdate: " + config, new Object[0]);
            // Descant is requested again only while inside a channel; the current channel info
            // supplies topSid and subSid.
            if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
                ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
                requestDescant(LoginUtil.getUid(), channelInfo.topSid, channelInfo.subSid, true);
            }
        }
    }

    private boolean isInWhiteList(long topSid, long subSid) {
        MobileLiveDescantConfig config = (MobileLiveDescantConfig) ((IConfigCore) ICoreManagerBase.getCore(IConfigCore.class)).queryConfig(MobileLiveDescantConfig.class);
        boolean enabled = config.isChannelEnabled(topSid, subSid);
        // Debug output appears only in debuggable builds with debug logging not disabled.
        if (DEBUG_ENABLED && !AppLog.isDebugLogDisabled()) {
            AppLog.debug(LOG_TAG, "shouldRequestDescant: " + enabled, new Object[0]);
        }
        return enabled;
    }

    private static final long SCREENSHOT_CACHE_DELAY_MS = 60000L;

    private int liveSource, liveScene;

    private String channelKey;

    private String liveCode;

    private boolean linkEnabled;

    public boolean mobileLiveEnabled2;

    private long lastRefreshTime = 0;

    private MobileLiveInfo mobileLiveInfo;

    /**
     * The pref key is the class name and defaults to true when never stored.
     */
    private boolean mobileLiveEnabled = CommonPref.instance().getBoolean("MobileLiveCoreImpl", true);
    private EditTextMode chatInputMode = EditTextMode.EDIT_GIFT_NUM_MODE;

    @Override
    public void requestAnchorAuth(AnchorAuthParam param) {
        MobileLiveProtocol.AnchorAuthReq req = new MobileLiveProtocol.AnchorAuthReq();
        fillAnchorAuthReq(req, param);

        //请求开播
        ICoreManagerBase.getEntCore().sendRequest(req, new DefaultEntRetryPolicy(10000, 0, 0.5F, false));

        AppLog.info(LOG_TAG, "requestAnchorAuthReq: req = " + req, new Object[0]);

        // lianMai switches the media core to the LIANMAI_2st live config after the auth request
        // has been sent.
        if (param.lianMai) {
            ((MediaCoreImpl) ICoreManagerBase.getMediaCore()).setLiveConfigType(LiveConfig.Type.LIANMAI_2st);
        }

        // This runs after the request is sent, so it does not cover this request's response.
        checkProtocolRegistered();
    }

    //礼物开关请求回调
    ResponseListener<String> giftSwitchSuccessListener = new ResponseListener<String>() {
        @Override
        public void onSuccess(String response) {
            if (DEBUG_ENABLED && !AppLog.isDebugLogDisabled()) {
                AppLog.debug(LOG_TAG, "successListener response = " + response, new Object[0]);
            }
            // An empty response leaves both modes at their previous values, UNKNOW initially.
            if (StringUtils.isEmpty(response)) {
                AppLog.warn(LOG_TAG, "successListener result.content is empty or result.mResult is not Success!", new Object[0]);
            } else {
                try {
                    JSONObject RspChalURL = new JSONObject(response);
                    // A missing "data" array or missing field throws; the catch logs it. Entries
                    // processed before the failure keep their effect.
                    JSONArray entryArray = RspChalURL.getJSONArray("data");
                    for (int i = 0; i < entryArray.length(); i++) {
                        JSONObject data = entryArray.getJSONObject(i);
                        if (data.getString("itemKey").equals("giftlist")) {
                            // switchs equal to 1 means on; any other value means off. Items with
                            // other keys are ignored, and a later duplicate key overrides an
                            // earlier one.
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

    ErrorListener giftSwitchErrorListener = new ErrorListener() {
        @Override
        public void onError(RequestError error) {
            AppLog.error(LOG_TAG, "mResponseGiftSwitchErrorListener error, e = ", error, new Object[0]);
        }
    };

    private boolean flagDf = false;

    private boolean enabled = true;

    private LinkedList<Long> virtualUserIds = new LinkedList<>();

    private String liveShowStatusContext = "";

    private boolean flagDq = true;

    private boolean flagDr;

    private boolean canApplyLianMai = true;

    private int countDt;

    private boolean flagDu = false;

    private boolean flagEc;

    private boolean flagEd;

    private UiHandler handler = new UiHandler();

    private GiftFunctionOnOrOffMode giftFunctionMode = GiftFunctionOnOrOffMode.GIFT_FUNCTION_MODE_UNKNOW;

    private GiftAnimationFunctionOnOrOffMode giftAnimationFunctionMode = GiftAnimationFunctionOnOrOffMode.GIFT_ANIMATION_FUNCTION_MODE_UNKNOW;

    private MobileLiveType liveType = MobileLiveType.NOT_LIVING;

    private MobileLiveLivingQuality livingQuality;

    private MediaVideoViewSite videoViewSite = new MediaVideoViewSite();

    private String pendingUrl = "", pendingName = "";

    private Runnable publishLossNotifier = new Runnable() {
        @Override
        public void run() {
            onVideoQualityNotify(100, 600, 0);
            ((IHandlerCore) ICoreManagerBase.getCore(IHandlerCore.class)).notifyClientsOnMainThread(IMediaClient.class, "onMobileLivePublishLossNotify", LoginUtil.getUid(), true);
        }
    };

    private Runnable anchorLinkBrokenTask = new Runnable() {
        @Override
        public void run() {
            notifyClients(IMobileLiveClient.class, "anchorMobileLiveVideoLinkBroken");
        }
    };

    private Bitmap cachedScreenshot;

    private ChannelHelper channelHelper = new ChannelHelper();

    private VideoCamera camera;

    private Runnable qualityReportTask;
    private Runnable linkBrokenTask;

    private Runnable descantLiveTask = new Runnable() {
        @Override
        public void run() {
            MediaCoreImpl mobileLive = (MediaCoreImpl) ICoreManagerBase.getMediaCore();
            // descantLiveInfo must be filled before this task is posted; its url, name and id are
            // passed straight to startPublish.
            mobileLive.startPublish(true, mobileLiveInfo.descantLiveInfo.liveUrl, mobileLiveInfo.descantLiveInfo.liveName, mobileLiveInfo.descantLiveInfo.liveId);
        }
    };

    private RtmpPublishStatusTask rtmpPublishStatusTask = new RtmpPublishStatusTask();

    private class RtmpPublishStatusTask implements Runnable {

        public int publishStatus;

        /**
         * Only status 1 or 2 counts as not failed; any other value, including the initial 0 and
         * the stopped value 9, makes run() report onRtmpPublishFailed.
         */
        public boolean isPublishFailed() {
            return publishStatus != 1 && publishStatus != 2;
        }

        public boolean isPublishStopped() {
            return publishStatus == 9;
        }

        @Override
        public void run() {
            if (isPublishFailed()) {
                AppLog.info(LOG_TAG, "RtmpPublishStatusTask run: " + publishStatus, new Object[0]);
                ((IHandlerCore) ICoreManagerBase.getCore(IHandlerCore.class)).notifyClientsOnMainThread(IMobileLiveClient.class, "onRtmpPublishFailed", publishStatus);
            }
        }
    }

    private boolean descantRequested = false;

    public long minIntervalMs = 0;//最小增加虚拟用户查询间隔时间

    /**
     * The synchronized wrapper allows access from several threads; iterating still needs a lock on
     * the map.
     */
    private Map<Long, Long> pendingTimes = Collections.synchronizedMap(new HashMap<Long, Long>());

    private Runnable onlineUserListTask = new Runnable() {

        private long lastIncreaseTime = 0;

        @Override
        public void run() {
            try {
                // The period is tiered by total viewers, the channel's sub-channel user count plus
                // virtualUserCount: above 10000 gives 5000 ms, above 5000 gives 3500, above 2000
                // gives 3000, above 1000 gives 2500, otherwise 2000. It is then raised to at least
                // minIntervalMs and capped at 8000. For example, 1500 total gives 2500 ms; with
                // minIntervalMs at 9000 it becomes 8000.
                long increasePeriod = Math.min(Math.max(ICoreManagerBase.getChannelLinkCore().getSubChannelUserCount(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid) + virtualUserCount <= 10000 ? ICoreManagerBase.getChannelLinkCore().getSubChannelUserCount(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid) + virtualUserCount > 5000 ? 3500
                        : ICoreManagerBase.getChannelLinkCore().getSubChannelUserCount(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid) + virtualUserCount > 2000 ? 3000 :
                        ICoreManagerBase.getChannelLinkCore().getSubChannelUserCount(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid) + virtualUserCount > 1000 ? 2500 : 2000 : 5000, minIntervalMs), 8000);
                long now = SystemClock.uptimeMillis();
                // lastIncreaseTime advances only after a successful notify, so an early run
                // reschedules itself a full increasePeriod later rather than after the remaining
                // time.
                if (now - lastIncreaseTime >= increasePeriod) {
                    List<Long> increaseUidList = new ArrayList<>();
                    for (int i = 0; i < virtualUserCount; i++) {
                        // Fewer known ids than virtualUserCount stops increaseCountTask and
                        // returns without notifying, so the count never runs past the id list.
                        if (virtualUserIds.size() <= i) {
                            handler.removeCallbacks(increaseCountTask);
                            return;
                        }
                        increaseUidList.add(virtualUserIds.get(i));
                    }
                    if (DEBUG_ENABLED && !AppLog.isDebugLogDisabled()) {
                        AppLog.debug(LOG_TAG, "isLoginUserMobileLive increaseCount = " + increaseUidList.size() + " totalCount=" + virtualUserCount, new Object[0]);
                    }
                    ((IMobileLiveRequestVirtualUserInfoCore) ICoreManagerBase.getCore(IMobileLiveRequestVirtualUserInfoCore.class)).requestVirtualUserInfo(increaseUidList, increaseUidList.size(), virtualUserCount);

                    notifyClients(IMobileLiveClient.class, "onUpdateVirtualUserListNew", increaseUidList, increaseUidList.size(), virtualUserCount);
                    lastIncreaseTime = now;
                } else {
                    // Removing first avoids stacking duplicate pending runs when this task is
                    // posted from elsewhere too.
                    handler.removeCallbacks(onlineUserListTask);
                    handler.postDelayed(this, increasePeriod);
                }
            } catch (Throwable cause) {
                AppLog.warn("MobileLiveCoreImpl", "updateOnlineUserListTask error! " + cause, new Object[0]);
            }
        }
    };
    private Map<Long, PendingLocationRequest> pendingLocationRequests = new HashMap<>();

    private class PendingLocationRequest {

        long taskId;

        int flag;

        String source;

        String extra;

        ResponseListener<String> callback;

        ErrorListener errorCallback;
    }

    private Runnable cacheScreenshotTask = new Runnable() {
        @Override
        public void run() {
            if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
                Bitmap screenshot = null;
                if (isCurrentUserAnchor()) {
                    screenshot = ICoreManagerBase.getMediaCore().getLastFrame();
                }
                if (screenshot != null) {
                    // The thumbnail is half size in each dimension, for example 1280x720 becomes
                    // 640x360. OPTIONS_RECYCLE_INPUT recycles the source frame, so screenshot must
                    // not be used after this call.
                    cachedScreenshot = ThumbnailUtils.extractThumbnail(screenshot, screenshot.getWidth() / 2, screenshot.getHeight() / 2, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    // A capture repeats after 60 s; a missing frame retries after 20 s. Outside a
                    // channel nothing is posted, so the task stops until posted again.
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

    private long virtualUserCount;

    /**
     * 1000 = 1秒
     */
    private int randomDelayBound;

    private Random random = new Random();

    private Runnable increaseCountTask = new Runnable() {
        @Override
        public void run() {
            if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
                // An empty id list or leaving the channel ends the cycle, because nothing is
                // posted again.
                if (!virtualUserIds.isEmpty()) {
                    // The count grows only while the network is available, but the task
                    // reschedules either way, so it keeps polling offline.
                    if (NetworkUtils.isNetworkAvailable(AppConfig.getInstance().getAppContext())) {
                        virtualUserCount++;
                        scheduleRefresh();
                    }
                    // Removing before posting keeps at most one pending copy of this task on the
                    // handler.
                    handler.removeCallbacks(this);
                    // random.nextInt throws IllegalArgumentException unless randomDelayBound is
                    // positive; the delay is 0 to randomDelayBound-1 ms.
                    handler.postDelayed(this, random.nextInt(randomDelayBound));
                }
            }
        }
    };

    int lastTime = -1;

}
