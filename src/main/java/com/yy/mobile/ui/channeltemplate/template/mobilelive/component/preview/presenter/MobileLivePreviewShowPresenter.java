/*
 * Drives the mobile-live preview screen. It handles the screen's clicks and core events, holds the
 * pre-live choices (cover, title, share toggles, camera, screen capture, open mode) and turns a
 * start tap into an authorized live session. performStartLiveClick checks login, simple auth and
 * cover, then startLive runs startLiveWithShareRunnable. Optional Weibo and WeChat shares call
 * back onAuthResult(int) or onShareResult, which lead to uploadPhotoThenAuth and then
 * requestAnchorAuth, whose answer lands in onAuthResult(AnchorAuthResult). init must run before
 * any click or destroy, because it registers for @CoreEvent callbacks and creates locationHelper
 * and authPresenter. Choices that must persist are kept in PrefUtil and the activity intent.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.presenter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.projection.MediaProjectionManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.yy.android.small.Small;
import com.yy.android.small.plugin.PluginManager;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.live.camera.store.CameraSwitchHelper;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.liveapi.stats.StatsApi;
import com.yy.mobile.liveapi.game.GameCategoryCore;
import com.yy.mobile.model.store.HostStore;
import com.yy.mobile.sdkwrapper.video.camera.YYCamera;
import com.yy.mobile.share.ShareApi;
import com.yy.mobile.share.SharePlatform;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.auth.AuthResultListener;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.business.AnchorOprGoodsActivity;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.MobileLiveChannelActivity;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.ChannelSectionTemplate;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.auth.AnchorAuthHelper;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.auth.AnchorAuthHelperImpl;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.MobileLiveBehavior;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.DoubleDeviceOpenLiveConnectionPanelComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.GuideDialogFragmentEx;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveCountdown;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveFilterSelectComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.SelectOpenLiveModeComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.ui.MobileLivePreviewForShow;
import com.yy.mobile.ui.mobilelive.MobileLiveVoiceRoomComponent;
import com.yy.mobile.ui.notify.INotifyClient;
import com.yy.mobile.ui.notify.NotifyInfo;
import com.yy.mobile.ui.screencapture.CaptureConfig;
import com.yy.mobile.ui.utils.ToastUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.utils.dialog.MobileLiveFeedback;
import com.yy.mobile.util.WechatUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.KeyboardUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.FileExistUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PreferenceUtil;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.business.BusinessGoodsInfo;
import com.garvato.core.business.IBusinessClient;
import com.garvato.core.business.BusinessCore2;
import com.garvato.core.channel.ChannelFlags;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.config.livesettings.MobileLiveConfig;
import com.garvato.core.doubledevice.OpenLiveFilter;
import com.garvato.core.live.livedata.LocationInfo;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.media.LiveMediaCoreApi;
import com.garvato.core.media.MediaEncodeUtils;
import com.garvato.core.mobilelive.AnchorAuthParam;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveInvitePushCore;
import com.garvato.core.mobilelive.IMobileLiveStickerClient;
import com.garvato.core.mobilelive.IMobileLiveStickerCore;
import com.garvato.core.mobilelive.MobileLiveConstant;
import com.garvato.core.mobilelive.Photo;
import com.garvato.core.mobilelive.AnchorAuthResult;
import com.garvato.core.mobilelive.MobileLiveCoreExt;
import com.garvato.core.mobilelive.MobileLiveMusicCore;
import com.garvato.core.mobilelive.MobileLiveCoreImpl;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.sticker.IMobileLiveStickerCoreEXT;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;
import com.garvato.core.yyconnector.IYYConnectorClient;
import com.garvato.liveapi.R;

import java.io.File;
import java.util.List;

/**
 * Control the logic of MobileLivePreview
 **/
public class MobileLivePreviewShowPresenter implements View.OnClickListener,
        AuthResultListener, MobileLivePreviewShareUtils.ShareResultCallback {

    public static final String TAG = "MobileLivePreviewShowPresenter";

    /**
     * Values of openLiveMode, set through onOpenModeSelected. initLiveState starts at OPEN_MODE_3.
     * In performStartLiveClick, OPEN_MODE_4 goes to the START_ACTION_VOICE_OPENROOM action instead
     * of the normal start chain, while OPEN_MODE_1 and OPEN_MODE_2 only change which statistic is
     * reported before the normal start.
     */
    public static final int OPEN_MODE_1 = 1;
    public static final int OPEN_MODE_2 = 2;
    public static final int OPEN_MODE_3 = 3;
    public static final int OPEN_MODE_4 = 4;

    /**
     * Preference keys. SHARE_WEIBO_KEY holds a boolean. SHARE_WECHAT_KEY holds an int: 0 is off, 1
     * shares to SharePlatform.WechatMoments and 2 shares to SharePlatform.Wechat, so the two
     * WeChat targets exclude each other. The tips and red-dot keys record that a one-time hint was
     * already shown.
     */
    public static final String SHARE_WEIBO_KEY = "PERF_CAMERA_SHARE_WEIBO";
    public static final String SHARE_WECHAT_KEY = "PERF_CAMERA_SHARE_WECHAT";
    public static final String SHARE_LOCATION_KEY = "PERF_CAMERA_SHARE_LOCATION";
    public static final String BUSINESS_TIPS_KEY = "PERF_BUSINESS_TIPS";
    public static final String BEAUTY_LIVE_MODE_TIPS_KEY = "PREF_HAS_SHOWN_BEAUTY_LIVE_MODE_TIPS";
    public static final String LIVE_MODE_TIPS_KEY = "PREF_HAS_SHOWN_LIVE_MODE_TIPS";
    public static final String LIVE_MODE_REDDOT_KEY = "PREF_HAS_SHOWN_LIVE_MODE_REDDOT";

    /**
     * Keys shared by saveState, restoreState, the photo picker result and the activity intent.
     * TAKE_PIC_LOCAL_PATH_KEY names both the saved cover path and the path the picker returns.
     */
    public static final String IS_LANDSCAPE_KEY = "is_landscape_mobile_live";
    public static final String TAKE_PIC_LOCAL_PATH_KEY = "take_pic_local_path_key";
    public static final String TAKE_PIC_WEB_PATH_KEY = "take_pic_web_path_key";
    public static final String MOBILE_LIVE_TITLE_KEY = "mobile_live_title_key";

    /**
     * Validity of the cached cover photo, in hours
     */
    public static final long TIME_INTERVAL_HOURS = 365 * 24; // 1 year

    /**
     * The view this presenter drives; every UI change, and access to the activity, template and
     * context, goes through it.
     */
    private MobileLivePreviewForShow previewView;

    /**
     * shareToWeibo and shareToWechat are snapshots taken in startLiveWithShareRunnable and read
     * later by the callbacks and reportShareInfo. weiboAuthPending starts true in initLiveState
     * and turns false on the first onAuthResult(int), so the Weibo authorization flow is offered
     * at most once per init. returnFromWechatShare is true only while a WeChat share is out and
     * its result has not come back.
     */
    private boolean shareToWeibo = false;
    private boolean shareToWechat = false;
    private boolean weiboAuthPending = false;
    private boolean returnFromWechatShare = false;
    /**
     * photoUrl is the server URL of the cover, from the cache, saved state or an upload.
     * photoLocalPath is a picked image not yet uploaded; this presenter deletes that file when a
     * different image replaces it and in destroy.
     */
    private String photoUrl;
    private String photoLocalPath;
    /**
     * channelSid receives the cid from onGetUserLiveContext and later the authorized cid.
     * contextTimestamp and programId feed the share calls and shareRecord.
     */
    private long channelSid;
    private long contextTimestamp;
    private String programId;
    /**
     * Last simple-auth code from onGetAnchorSimpleAuth. The initial 0 lets isAnchorAuthPass
     * succeed until a reply carries 2, 7 or 8.
     */
    private long anchorSimpleAuthResult = 0;
    private UserInfo userInfo;
    private String nickNameBackup;
    /**
     * displayName prefers the user's reserve1 over nickName and feeds getDefaultTitle.
     */
    private String displayName;
    /**
     * Turns false when the anchor accepts the predicted-title dialog. After that, title edits are
     * reverted and reportLiveStarted starts the prediction and passes false to setReplayEnabled2.
     */
    private boolean titleEditable = true;
    private int openLiveMode;
    private String openModeText;
    private String liveTitle;
    /**
     * Created in initLiveState; destroy, onResume and the location, auth and start paths all
     * dereference it.
     */
    MobileLiveLocationPresenter locationHelper;

    private Handler mainHandler;
    private AnchorAuthHelper authPresenter;
    /**
     * Title received in onAnchorQueryPredict; restoreTitleRunnable puts it back when the title is
     * locked.
     */
    private String predictTitle = null;
    boolean pendingRetry = false;

    private boolean isFrontCamera = true;
    /**
     * -1 means no pending prediction. onAnchorQueryPredict sets it, and abandoning the prediction
     * clears it.
     */
    private long previewId = -1;

    /**
     * Keeps batteryReceiver from being registered or unregistered twice.
     */
    private boolean isReceiverRegistered = false;
    /**
     * Set when onReceiveBusinessPermission gets 1; onLocationClick reads it to decide whether to
     * show the business tip.
     */
    private boolean hasBusinessPermission = false;
    private boolean isDoubleDevice = false;

    /**
     * Registered for ACTION_BATTERY_CHANGED. That broadcast is sticky, so onReceive runs once
     * right after registration with the current state and again on each change. The "level" extra,
     * defaulting to 0, is passed to setLiveScene.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();

                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    int level = intent.getIntExtra("level", 0);
                    CoreFactory.getCore(IMobileLiveCore.class).setLiveScene(level);
                }

                // Runs for every broadcast received, but the filter only admits
                // ACTION_BATTERY_CHANGED. Statuses other than charging, not charging or
                // discharging (full, unknown) leave the live source unchanged.
                switch (intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN)) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        CoreFactory.getCore(IMobileLiveCore.class).setLiveSource(1);
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        CoreFactory.getCore(IMobileLiveCore.class).setLiveSource(0);
                        break;
                }
            }
        }
    };

    /**
     * Consumes touches while the anchor has not passed the simple auth check.
     */
    public View.OnTouchListener authCheckTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returning true consumes the event, so the view never sees it. isAnchorAuthPass also
            // hands a blocking code to authPresenter, and this runs for every touch event: down,
            // move and up alike.
            return !isAnchorAuthPass();
        }
    };

    /**
     * Only stores the view and a main-looper handler; init must follow before any other call.
     */
    public MobileLivePreviewShowPresenter(MobileLivePreviewForShow previewView) {
        this.previewView = previewView;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public void init() {
        Logger2.info(TAG, "init");

        ICoreManagerBase.addClient(this);
        registerBatteryReceiver();
        initLiveState();
        showCoverFromCache();
        reportPreviewEnter();
        initScreenCaptureView();
    }

    /**
     * Undoes init. It detaches the location view, unregisters the battery receiver, releases the
     * auth helper and removes the pending debounce and tip callbacks so they cannot touch the view
     * afterwards. It also deletes the unuploaded cover file and unregisters from core events.
     * Without a prior init it throws, because locationHelper is still null.
     */
    public void destroy() {
        Logger2.info(TAG, "uninit");

        locationHelper.attachView(null);
        unregisterBatteryReceiver();

        if (authPresenter != null) {
            authPresenter.release();
        }

        mainHandler.removeCallbacks(resetCameraSwitchRunnable);
        mainHandler.removeCallbacks(resetSettingsRunnable);
        mainHandler.removeCallbacks(hideTipRunnable);
        if (!StringUtil.isEmpty(photoLocalPath)) {
            FileExistUtils.deleteFile(photoLocalPath);
        }
        photoLocalPath = null;

        ICoreManagerBase.removeClient(this);
    }

    /**
     * Builds the title from displayName plus a fixed suffix and also stores it in liveTitle. A
     * name longer than 11 characters keeps only its first 9 plus "...": a 12-character name gives
     * 9 characters, "...", then the suffix. An 11-character name is kept whole, and a null or
     * empty name yields the suffix alone.
     */
    public String getDefaultTitle() {
        String defaultTitle = "正在直播";
        if (displayName != null && displayName.length() > 0) {
            if (displayName.length() > 11) {
                defaultTitle = displayName.substring(0, 9) + "..." + "正在直播";
            } else {
                defaultTitle = displayName + "正在直播";
            }
        }
        liveTitle = defaultTitle;
        return liveTitle;
    }

    /**
     * Init private data
     */
    private void initLiveState() {
        // Stays false until onReceiveBusinessPermission grants it.
        hasBusinessPermission = false;

        // Resets the saved video quality to the default level on every init. The camera side is
        // read from the saved preference, with front as the default.
        ICoreManagerBase.getCore(IMediaCore.class).saveLiveVideoQuality(MediaEncodeUtils.getDefaultVideoLevel());
        isFrontCamera = PrefUtil.getInstance().getBoolean(MobileLiveConstant.CAMERA_FRONT_KEY, true);

        // Asks the server for a predicted live; the reply arrives in onAnchorQueryPredict.
        CoreFactory.getCore(IMobileLiveCore.class).anchorQueryPredict();

        // A fresh location presenter is bound to the view, drawn from its current state and asked
        // for a new location.
        locationHelper = new MobileLiveLocationPresenter();
        locationHelper.attachView(previewView);
        locationHelper.refreshView();
        locationHelper.requestLocation();

        // When MobileLiveCoreImpl holds a cached value, it is placed in the title field.
        if (MobileLiveCoreImpl.cachedUrl != null) {
            previewView.setTitleText(MobileLiveCoreImpl.cachedUrl);
        }

        // Uses the cached user if it has a nickname. Otherwise, when logged in, it requests the
        // user, and onRequestDetailUserInfo fills displayName later.
        userInfo = CoreFactory.getCore(IUserCore.class).getCurrentUserInfo();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.nickName)) {
            if (TextUtils.isEmpty(userInfo.reserve1)) {
                displayName = userInfo.nickName;
            } else {
                displayName = userInfo.reserve1;
            }
        } else if (LoginUtil.isLogin()) {
            CoreFactory.getCore(IUserCore.class).requestUserInfo(LoginUtil.getUid(), false);
        }

        // titleEditable is still true here, so replay is enabled until a predicted title is
        // accepted.
        CoreFactory.getCore(IMobileLiveCore.class).setReplayEnabled2(titleEditable);

        // Start state for this init: no prediction, Weibo authorization may be offered once, and
        // no WeChat share in flight.
        previewId = -1;
        weiboAuthPending = true;
        returnFromWechatShare = false;

        authPresenter = new AnchorAuthHelperImpl(getLiveActivity());
        authPresenter.setAuthResultListener(this);

        StatsApi api = ICoreManagerBase.getCore(StatsApi.class);
        if (api != null) {
            api.setRoomMode(3);
        }

        // Default open mode; onOpenModeSelected replaces it.
        openLiveMode = OPEN_MODE_3;
        isDoubleDevice = OpenLiveFilter.isConfigValid();

        if (ICoreManagerBase.getCore(IHiidoStatisticCore.class) != null && LoginUtil.isLogined()) {
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStat(LoginUtil.getUid(), "51301", "0031");
        }
    }

    /**
     * Reuses this user's stored cover URL only if it was saved less than TIME_INTERVAL_HOURS ago.
     * The age is counted in whole hours by integer division: saved 90 minutes ago gives 5,400,000
     * / 3,600,000 = 1, well under 8,760, so photoUrl is set and the cover shown. An older entry
     * leaves photoUrl and the cover untouched.
     */
    private void showCoverFromCache() {
        long timeSave = PreferenceUtil.forUser(LoginUtil.getUid()).getLong(MobileLiveConstant.PHOTO_TIME_KEY);
        long timeInterval = (System.currentTimeMillis() - timeSave) / (60 * 60 * 1000);//计算时间间隔
        Logger2.info(TAG, "timeInterval = " + timeInterval);
        if (timeInterval < TIME_INTERVAL_HOURS) {
            photoUrl = PreferenceUtil.forUser(LoginUtil.getUid()).getString(MobileLiveConstant.PHOTO_URL_KEY);
            Logger2.info(TAG, "cover mPhotoUrl = " + photoUrl);
            if (!StringUtil.isEmpty(photoUrl)) {
                previewView.setVideoCoverVisibility(View.GONE);
                previewView.setVideoChangeCoverVisibility(View.VISIBLE);
                previewView.setPhotoBackground(photoUrl, R.drawable.default_live_drawable);
            }
        }
    }

    /**
     * Requests the live context (answered in onGetUserLiveContext) and the business permission
     * (answered in onReceiveBusinessPermission); both fill state asynchronously.
     */
    private void reportPreviewEnter() {
        CoreFactory.getCore(IHiidoStatisticCore.class).reportStat(LoginUtil.getUid(), "51301", "0001");
        CoreFactory.getCore(IMobileLiveCore.class).requestUserLiveContext();

        ICoreManagerBase.getCore(BusinessCore2.class).requestBusinessPermission(LoginUtil.getUid(), false);
    }

    private void registerBatteryReceiver() {
        if (!isReceiverRegistered) {
            previewView.getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            isReceiverRegistered = true;
        }
    }

    private void unregisterBatteryReceiver() {
        if (isReceiverRegistered) {
            previewView.getContext().unregisterReceiver(batteryReceiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * Falls back to the activity intent's extras when there is no saved state, so a launch intent
     * can pass a cover and title using the same keys that saveState writes. The cover is shown
     * only for a non-empty URL. A restored local path is kept for a later upload but is not
     * displayed.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getLiveActivity().getIntent().getExtras();
        }

        if (savedInstanceState != null) {
            photoLocalPath = savedInstanceState.getString(TAKE_PIC_LOCAL_PATH_KEY);
            photoUrl = savedInstanceState.getString(TAKE_PIC_WEB_PATH_KEY);
            liveTitle = savedInstanceState.getString(MOBILE_LIVE_TITLE_KEY);
            Logger2.info(TAG, " mPhotoLocalUrl=" + photoLocalPath + " mPhotoUrl" + photoUrl);

            if (!StringUtil.isEmpty(photoUrl)) {
                previewView.setVideoCoverVisibility(View.GONE);
                previewView.setVideoChangeCoverVisibility(View.VISIBLE);
                previewView.setPhotoBackground(photoUrl, R.drawable.default_live_drawable);
            }

            if (!StringUtil.isEmpty(liveTitle)) {
                previewView.setTitleText(liveTitle);
            }
        }
    }

    /**
     * Restarts the 5-second hide timer on each call, so repeated calls keep the tip visible until
     * 5 seconds after the last one.
     */
    public void showTemporaryTip(boolean isHiding) {
        mainHandler.removeCallbacks(hideTipRunnable);
        mainHandler.postDelayed(hideTipRunnable, 5000L);
        previewView.showFreshmanTips(isHiding);
    }

    /**
     * This runnable and resetSettingsRunnable end the 1.5-second debounce windows opened by
     * performCameraSwitchClick and performLiveSettingClick.
     */
    private Runnable resetCameraSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            canSwitchCamera = true;
        }
    };

    private Runnable resetSettingsRunnable = new Runnable() {
        @Override
        public void run() {
            canOpenSettings = true;
        }
    };

    private Runnable hideTipRunnable = new Runnable() {
        @Override public void run() {
            previewView.setFreshmanTipsVisibility(View.GONE);
        }
    };

    /**
     * With hardware encoding, the camera is toggled directly and isFrontCamera is not consulted.
     * Otherwise the behavior component is told the desired side. The core receives isFrontCamera
     * in both cases.
     */
    private void applyCameraSwitch() {
        if (ICoreManagerBase.getMediaCore().isHardwareEncoding()) {
            YYCamera.getInstance().switchCamera2();
        } else {
            MobileLiveBehavior behavior = getTemplate().getComponent(MobileLiveBehavior.class);
            if (behavior != null) {
                behavior.setCameraFront(isFrontCamera);
            }
        }
        CoreFactory.getCore(IMobileLiveCore.class).setEnabled(isFrontCamera);
    }

    /**
     * Shared entry for the click path and onStartLiveNotify; the notify path reaches it without
     * the login, auth and cover checks of performStartLiveClick. The runnable runs synchronously
     * rather than being posted. The statistics below are reported even when the runnable returned
     * early on a network or permission check.
     */
    public synchronized void startLive() {
        if (ICoreManagerBase.getCore(MobileLiveMusicCore.class) != null) {
            ICoreManagerBase.getCore(MobileLiveMusicCore.class).setMusicEnabled(false);
        }

        startLiveWithShareRunnable.run();

        CoreFactory.getCore(IHiidoStatisticCore.class).reportStat(LoginUtil.getUid(), "51301", "0004");
        CoreFactory.getCore(IHiidoStatisticCore.class).reportStat(LoginUtil.getUid(),
                "51301",
                isFrontCamera ? "0005" : "0006");
        // These reports read the share preferences, not the snapshots the runnable just took.
        if (PrefUtil.getInstance().getBoolean(SHARE_WEIBO_KEY, false)) {
            CoreFactory.getCore(IHiidoStatisticCore.class).reportStat(LoginUtil.getUid(), "51301", "0010");
        }
        int weChatShare = PrefUtil.getInstance().getInt(SHARE_WECHAT_KEY, 0);
        if (weChatShare == 1) {
            CoreFactory.getCore(IHiidoStatisticCore.class).reportStat(LoginUtil.getUid(), "51301", "0011");
        } else if (weChatShare == 2) {
            CoreFactory.getCore(IHiidoStatisticCore.class).reportStat(LoginUtil.getUid(), "51301", "0012");
        }

        // Notifies connector clients when the start happens with the capture flag set.
        if (ChannelFlags.getFirstFlag()) {
            ICoreManagerBase.notifyClients(IYYConnectorClient.class, "onScreenCaptureLiveStartClick");
        }
    }

    /**
     * Decides how the start proceeds. Without network (checkNetToast false) nothing happens, and
     * when checkLiveAllowed fails only a statistic is sent. Otherwise the title becomes the
     * channel key, the sharing choices are snapshotted, and either the share flow or the
     * upload-then-auth flow begins. setLiveStarted(false) is later flipped to true only by a share
     * callback that reports 0.
     */
    private final Runnable startLiveWithShareRunnable = new Runnable() {
        @Override
        public void run() {
            if (previewView.checkNetToast()) {
                if (!checkLiveAllowed()) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStat(LoginUtil.getUid(), "51301", "0018");
                    return;
                }
                final String title = previewView.getTitle();
                ((MobileLiveCoreExt) ICoreManagerBase.getCore(IMobileLiveCore.class)).setChannelKey(title);
                previewView.showPreparing();
                shareToWeibo = PrefUtil.getInstance().getBoolean(SHARE_WEIBO_KEY, false);

                // WeChat sharing needs the app installed and a preference of 1 or 2. For example,
                // preference 2 with WeChat missing gives shareToWechat false, and without Weibo
                // the start takes the plain countdown branch.
                int weChatShare = PrefUtil.getInstance().getInt(SHARE_WECHAT_KEY, 0);
                if (WechatUtil.isWechatInstalled(getHostContext()) && (weChatShare == 1 || weChatShare == 2)) {
                    shareToWechat = true;
                } else {
                    shareToWechat = false;
                }
                returnFromWechatShare = false;
                Logger2.info(TAG, " startLiveWithShare SinaWeiboShare=" + shareToWeibo + " WechatShare=" + shareToWechat + " weChatShare=" + weChatShare);

                CoreFactory.getCore(IMobileLiveCore.class).setLiveStarted(false);

                // When any share is chosen, the countdown and auth wait for the callbacks.
                // onAuthResult(int) runs them only when WeChat is not also sharing; otherwise
                // onShareResult runs them after the WeChat share. When neither share is chosen,
                // they start immediately.
                if (shareToWeibo || shareToWechat) {
                    ShareApi api = CoreApiManager.getInstance().getApi(ShareApi.class);
                    if (shareToWeibo
                            && PrefUtil.getInstance().getBoolean(SHARE_WEIBO_KEY, false)) {
                        // An account that is already authorized shares silently and continues at
                        // once with result 0. An unauthorized one gets the authorize-and-share
                        // flow once per init; after that it is treated as failed with -1.
                        if (api != null) {
                            boolean isAuthorize = CoreApiManager.getInstance().getApi(ShareApi.class).isAuthorize(getHostContext(), api.getSinaWeiboName());
                            if (isAuthorize) {
                                MobileLivePreviewShareUtils.shareByWeiboSilent(getHostContext(), channelSid, channelSid, contextTimestamp,
                                        previewView.getTitle(), photoUrl, programId, userInfo);
                                onAuthResult(0);
                            } else {
                                if (weiboAuthPending) {
                                    Logger2.info(this, "show sina weibo share auth pop windows..");
                                    MobileLivePreviewShareUtils.authorizeAndShareWeibo(getHostContext(), channelSid, channelSid, contextTimestamp,
                                            previewView.getTitle(), photoUrl, programId, userInfo, MobileLivePreviewShowPresenter.this);
                                } else {
                                    onAuthResult(-1);
                                }
                            }
                        } else {
                            // Without ShareApi the authorization state cannot be checked, so this
                            // follows the unauthorized path.
                            Logger2.warn(TAG, "shareapi is null");
                            if (weiboAuthPending) {
                                Logger2.info(TAG, "show sina weibo share auth pop windows..");
                                MobileLivePreviewShareUtils.authorizeAndShareWeibo(getHostContext(), channelSid, channelSid, contextTimestamp,
                                        previewView.getTitle(), photoUrl, programId, userInfo, MobileLivePreviewShowPresenter.this);
                            } else {
                                onAuthResult(-1);
                            }
                        }
                    }

                    // Preference 1 targets WeChat moments and 2 a friend. Setting
                    // returnFromWechatShare arms the onResume fallback in case the result callback
                    // does not arrive.
                    if (shareToWechat) {
                        if (weChatShare == 1) {
                            MobileLivePreviewShareUtils.shareByWechat(getHostContext(), channelSid, channelSid, contextTimestamp,
                                    previewView.getTitle(), photoUrl, programId, userInfo, SharePlatform.WechatMoments, MobileLivePreviewShowPresenter.this);
                        } else if (weChatShare == 2) {
                            MobileLivePreviewShareUtils.shareByWechat(getHostContext(), channelSid, channelSid, contextTimestamp,
                                    previewView.getTitle(), photoUrl, programId, userInfo, SharePlatform.Wechat, MobileLivePreviewShowPresenter.this);
                        }
                        returnFromWechatShare = true;
                    }
                } else {
                    showCountdown();
                    uploadPhotoThenAuth();
                }
            }
        }
    };

    /**
     * Ends the WeChat share. Clearing returnFromWechatShare stops wechatShareResumeRunnable from
     * calling this again; then the cover upload/auth chain and the countdown start. Only result 0
     * calls setLiveStarted(true), and the resume fallback passes -1.
     */
    @Override
    public void onShareResult(int wechatShareResult) {
        Logger2.info(TAG, "wechatShareResult=" + wechatShareResult);
        returnFromWechatShare = false;
        uploadPhotoThenAuth();
        showCountdown();
        if (wechatShareResult == 0) {
            CoreFactory.getCore(IMobileLiveCore.class).setLiveStarted(true);
        }
    }

    /**
     * Called by the Weibo share flow, or directly with 0 or -1. It closes the once-per-init
     * authorization window and, unless WeChat still has to share, starts the countdown and the
     * auth chain. Result 0 calls setLiveStarted(true).
     */
    @Override
    public void onAuthResult(int weiboAuthResult) {
        Logger2.info(TAG, "weiboAuthResult=" + weiboAuthResult);
        weiboAuthPending = false;
        if (!shareToWechat) {
            showCountdown();
            uploadPhotoThenAuth();
        }
        if (weiboAuthResult == 0) {
            CoreFactory.getCore(IMobileLiveCore.class).setLiveStarted(true);
        }
    }

    /**
     * Works only when the template root is a ChannelSectionTemplate; otherwise no countdown
     * appears and preview mode stays on. It adds the countdown component, hides the preview
     * component and turns preview mode off.
     */
    private void showCountdown() {
        ChannelSectionTemplate template = getPreviewControl();
        if (null != template) {
            template.addComponent("MobileLiveCountdown", MobileLiveCountdown.newInstance());
            template.setComponentVisible("MobileLivePreview", false);
            ICoreManagerBase.getCore(IMobileLiveCore.class).setPreviewMode(false);
        }
    }

    /**
     * Reverses showCountdown after a failed start. The start button is re-enabled even when the
     * template root is missing.
     */
    private void hideCountdown() {
        ChannelSectionTemplate template = getPreviewControl();
        if (null != template) {
            template.removeComponent("MobileLiveCountdown");
            template.removeUnusedComponents();
            template.setComponentVisible("MobileLivePreview", true);
        }
        showStartLiveButton();
    }

    /**
     * A whitespace-only openModeText is not empty, so this method shows it as is, whereas
     * onOpenModeSelected shows the default text for it.
     */
    public void showStartLiveButton() {
        if (TextUtils.isEmpty(openModeText)) {
            previewView.setStartLiveText(previewView.getString(com.duowan.mobile.entlive.R.string.mobile_live_begin_open_live));
        } else {
            previewView.setStartLiveText(openModeText);
        }

        previewView.setStartLiveClickable(true);
    }

    /**
     * Returns the template root cast to ChannelSectionTemplate, or null when the template or its
     * root is missing or the root is of another type.
     */
    private ChannelSectionTemplate getPreviewControl() {
        ChannelSectionTemplate previewPage = null;
        if (previewView.getTemplate() == null ||
                previewView.getTemplate().getRoot() == null ||
                !(previewView.getTemplate().getRoot() instanceof ChannelSectionTemplate)
                ) {
            Logger2.info(TAG, "getPreviewControlIfExist return null");
        } else {
            previewPage = (ChannelSectionTemplate) previewView.getTemplate().getRoot();
        }

        return previewPage;
    }

    /**
     * Does nothing unless the template holds a connection panel component.
     */
    private void dismissConnectionPanel() {
        if (previewView.getTemplate() == null
                || previewView.getTemplate().findComponent(DoubleDeviceOpenLiveConnectionPanelComponent.class) == null) {
            return;
        }

        previewView.getTemplate().findComponent(DoubleDeviceOpenLiveConnectionPanelComponent.class).hideSelf();
    }

    /**
     * Refuses the start when there is no template or no MobileLiveBehavior component. Otherwise
     * the behavior decides, called with true and no callback.
     */
    private boolean checkLiveAllowed() {
        if (getTemplate() == null) {
            return false;
        }

        MobileLiveBehavior behavior = getTemplate().getComponent(MobileLiveBehavior.class);
        if (behavior != null) {
            return behavior.checkAnchorLiveAllowed(true, null);
        }

        return false;
    }

    /**
     * The screen-capture entry appears only on API 21+ when the config's captureBlack is 0. Its
     * first-time tip is shown once per install, tracked by a preference flag. setRecordMode(false)
     * runs in every case, so on API 21+ the preview opens with capture off.
     */
    private void initScreenCaptureView() {
        Logger2.info(TAG, "initScreenCaptureView()");

        boolean enableScreenCapture = ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveConfig.class).getData().captureBlack == 0;
        if (Build.VERSION.SDK_INT >= 21 && enableScreenCapture) {
            Logger2.info(TAG, "ScreenCapSwitch : TRUE");

            previewView.setLiveSettingVisibility(View.VISIBLE);
            CaptureConfig.loadConfig();
            if (!PrefUtil.getInstance().getBoolean("mobile_preview_has_show_capture_freshman_tips", false)) {
                showTemporaryTip(false);
                PrefUtil.getInstance().putBoolean("mobile_preview_has_show_capture_freshman_tips", true);
            }
        }

        setRecordMode(false);
    }

    /**
     * Below API 21 this returns before touching anything, so ChannelFlags keep their values. Both
     * channel flags mirror the mode, and isScreenCaptureOn reads the first. Enabling clears face
     * stickers and slot 4, moves to the front camera when needed and turns double-device off.
     * Disabling turns beauty off. The record background is updated last.
     */
    public void setRecordMode(boolean enabled) {
        if (Build.VERSION.SDK_INT < 21) {
            Logger2.info(TAG, "screen capture is not enabled");
            return;
        }

        Logger2.info(TAG, "set record mode: %b", enabled);
        ChannelFlags.setFirstFlag(enabled);
        ChannelFlags.setSecondFlag(enabled);

        MobileLiveBehavior behavior = null;
        if (getTemplate() != null) {
            behavior = getTemplate().getComponent(MobileLiveBehavior.class);
        }

        previewView.setCaptureMode(enabled);
        if (enabled) {
            if (!PrefUtil.getInstance().getBoolean("mobile_preview_back_live_tips", false)) {
                if (Build.VERSION.SDK_INT >= 21) {
                    showTemporaryTip(true);
                    PrefUtil.getInstance().putBoolean("mobile_preview_back_live_tips", true);
                }
            }

            previewView.setStartLiveText(previewView.getString(com.duowan.mobile.entlive.R.string.screen_capture_start_capture_live));
            // Selected face stickers are cleared, and sticker clients are notified with
            // onCancelDynamicTexture before slot 4 is emptied.
            if (!((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).getFaceStickers().isEmpty()) {
                ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).clearSelection();
                ICoreManagerBase.notifyClients(IMobileLiveStickerClient.class, "onCancelDynamicTexture");
            }

            if (((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).isStickerReady()) {
                ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).removeFaceStickerInSlot(4);
            }

            // performCameraSwitchClick is debounced, so within 1.5 seconds of an earlier switch
            // the camera stays on the back side.
            if (behavior != null) {
                if (!isFrontCamera) {
                    performCameraSwitchClick();
                }

                behavior.setDoubleDeviceEnabled(false);
            }
        } else {
            if (behavior != null) {
                behavior.setBeautyEnabled(false);
            }
        }

        previewView.setRecordBackground(enabled);
    }

    /**
     * True when the double-device config is valid or the plugin with id "120" is active.
     */
    public boolean isScreenCaptureEnabled() {
        return isDoubleDeviceOpen() || isSharePluginActive();
    }

    public boolean isDoubleDeviceOpen() {
        return isDoubleDevice;
    }

    private boolean isSharePluginActive() {
        return PluginManager.INSTANCE.isPluginActive("120");
    }

    /**
     * Launches the system screen-capture consent screen. Its result goes to the activity under
     * MobileLiveChannelActivity.REQUEST_VIDEO_RECORD.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void requestScreenCapturePermission() {
        MediaProjectionManager manager = (MediaProjectionManager) previewView.getActivity().getSystemService(
                Context.MEDIA_PROJECTION_SERVICE);
        previewView.getActivity().startActivityForResult(manager.createScreenCaptureIntent(), MobileLiveChannelActivity.REQUEST_VIDEO_RECORD);
    }

    /**
     * Reads the activity intent's "video_record_permission" extra, which is false when absent.
     */
    private boolean hasVideoRecordPermission() {
        return getLiveActivity().getIntent().getBooleanExtra("video_record_permission", false);
    }

    private void setScreenOrientation(int orientation) {
        Logger2.info(TAG, "set screen orientation: %d", orientation);
        boolean landscape = orientation == 1;
        MobileLiveBehavior behavior = getTemplate().getComponent(MobileLiveBehavior.class);
        if (behavior != null) {
            behavior.setLandscape(landscape);
        }
        getLiveActivity().setRequestedOrientation(orientation);
    }

    /**
     * Capture state lives in the global ChannelFlags first flag, not in this presenter.
     */
    public boolean isScreenCaptureOn() {
        return ChannelFlags.getFirstFlag();
    }

    /**
     * Records one share for each platform chosen at start, using the platform name from ShareApi,
     * or an empty name when ShareApi is missing. It runs after auth success, so programId and
     * channelSid hold the authorized values.
     */
    private void reportShareInfo() {
        ShareApi shareApi = CoreApiManager.getInstance().getApi(ShareApi.class);
        if (shareToWeibo
                && PrefUtil.getInstance().getBoolean(SHARE_WEIBO_KEY, false)) {
            long uid = LoginUtil.getUid();// 当前用户id
            ICoreManagerBase.getCore(IMobileLiveCore.class).shareRecord(programId, channelSid, 0L,
                    uid, uid, shareApi == null ? "" : shareApi.getSinaWeiboName());
        }

        if (shareToWechat) {
            int weChatShare = PrefUtil.getInstance().getInt(SHARE_WECHAT_KEY, 0);
            long uid = LoginUtil.getUid();// 当前用户id
            if (weChatShare == 1) {
                ICoreManagerBase.getCore(IMobileLiveCore.class).shareRecord(programId, channelSid, 0L,
                        uid, uid, shareApi == null ? "" : shareApi.getWechatMomentsName());
            } else if (weChatShare == 2) {
                ICoreManagerBase.getCore(IMobileLiveCore.class).shareRecord(programId, channelSid, 0L,
                        uid, uid, shareApi == null ? "" : shareApi.getWechatName());
            }
        }
    }

    /**
     * With a local cover, the chain continues through uploadLocalPhoto, getBs2Token,
     * onGetBs2TokenRsp, uploadPhoto, onUploadPhotoRsp and requestAnchorAuth. Without one, it
     * authorizes at once with the current photoUrl.
     */
    private void uploadPhotoThenAuth() {
        if (!StringUtil.isEmpty(photoLocalPath)) {
            uploadLocalPhoto();
        } else {
            requestAnchorAuth();
        }
    }

    /**
     * Upload photo to server.
     */
    public void uploadLocalPhoto() {
        Logger2.info(TAG, "mPhotoLocalUrl=" + photoLocalPath);
        try {

            if (!StringUtil.isEmpty(photoLocalPath)) {
                // The token request uses the file name after the directory and one separator
                // character: if getDirectory gives "/a/b" for "/a/b/c.jpg", the name is "c.jpg".
                // The early return hands control to onGetBs2TokenRsp. Any exception falls through
                // to requestAnchorAuth, so the start goes on without a new cover.
                String name = photoLocalPath
                        .substring(FileExistUtils.getDirectory(photoLocalPath).length() + 1, photoLocalPath.length());
                CoreFactory.getCore(IMobileLiveCore.class).getBs2Token(name);
                return;
            } else {
                Logger2.info(TAG, "mPhotoLocalUrl = null");
            }
        } catch (Exception e) {
            Logger2.error(TAG, e);
        }

        requestAnchorAuth();
    }

    /**
     * Last step of the start chain; the result returns through onAuthResult(AnchorAuthResult). It
     * sends the current title, location info, photoUrl (which may be null), the share-location
     * choice and the activity intent's "fromKey" and "fromValue" extras.
     */
    private void requestAnchorAuth() {
        String title = previewView.getTitle();
        LocationInfo locationInfo = locationHelper.getLocationInfo();
        Logger2.info(TAG, "requestAnchorAuthReq/ LocaltionInfo.errorCode="
                + locationInfo.errorCode + " msg=" + locationInfo.msg);
        // The invite push core receives the same cover URL.
        ICoreManagerBase.getCore(IMobileLiveInvitePushCore.class).setPhotoUrl(photoUrl);
        AnchorAuthParam authReqParam = new AnchorAuthParam(locationInfo, title, "", photoUrl)
                .withLocation(locationHelper.isShareLocation())
                .withExtra(getLiveActivity().getIntent().getStringExtra("fromKey"), getLiveActivity().getIntent().getStringExtra("fromValue"));

        if (isScreenCaptureOn()) {
            // In screen capture mode the auth request is always forced. Such a start may also lack
            // a cover, because performStartLiveClick skips the cover check then.
            authReqParam.forceAuth = true;
        }
        authPresenter.requestAuth(authReqParam);
    }

    /**
     * Reads and marks in one step: returns true the first time for this preference store, then
     * false on every later call.
     */
    public boolean isFirstLiveModeTip() {
        if (!PrefUtil.getInstance().getBoolean(LIVE_MODE_TIPS_KEY, false)) {
            PrefUtil.getInstance().putBoolean(LIVE_MODE_TIPS_KEY, true);
            return true;
        }
        return false;
    }
    public void markBeautyLiveModeTipsShown() {
        PrefUtil.getInstance().putBoolean(BEAUTY_LIVE_MODE_TIPS_KEY, true);
    }

    public boolean hasShownBeautyLiveModeTips() {
        return PrefUtil.getInstance().getBoolean(BEAUTY_LIVE_MODE_TIPS_KEY, false);
    }

    public boolean hasShownLiveModeReddot() {
        return PrefUtil.getInstance().getBoolean(LIVE_MODE_REDDOT_KEY, false);
    }

    /**
     * Shown by performLiveSettingClick the first time capture is enabled.
     */
    public void showGuideDialog() {
        GuideDialogFragmentEx dialog = new GuideDialogFragmentEx();
        dialog.setLayoutRes(com.duowan.mobile.entlive.R.layout.layout_live_guide_dialog);
        dialog.setConfirmButtonId(com.duowan.mobile.entlive.R.id.btn_live_guide_dialog_ok);
        dialog.show(previewView.getFragmentManager(), "GuideDialogFragment");
    }

    /**
     * Only result 1 grants permission; any other result changes nothing, so an entry shown earlier
     * stays visible. The first-time business tip waits until the location tip is hidden; otherwise
     * onLocationClick shows it later. Granting also requests the shelves, which are answered in
     * onReceiveShelvesList.
     */
    @CoreEvent(clientClass = IBusinessClient.class)
    public void onReceiveBusinessPermission(int result) {
        Logger2.info(TAG, "onReceiveBusinessPermission result=" + result);
        if (result == 1) {
            hasBusinessPermission = true;
            previewView.showBusinessEnter(View.VISIBLE);
            if (!PrefUtil.getInstance().getBoolean(BUSINESS_TIPS_KEY, false)) {
                if (previewView.isLocationTipHidden()) {
                    previewView.setBusinessTipVisibility(View.VISIBLE);
                }
            }
            ICoreManagerBase.getCore(BusinessCore2.class).requestShelves(LoginUtil.getUid(), 1);
        }
    }

    @CoreEvent(clientClass = IBusinessClient.class)
    public void onReceiveShelvesList(List<BusinessGoodsInfo> shelvesGoodsList, long total) {
        Logger2.info(TAG, "onReceiveShelvesList total=" + total);
        previewView.setProductCount(total);
    }

    /**
     * Accepted only with result 0 and both ids positive; the cid, not the sid, becomes channelSid.
     * It also restores the share toggles from preferences, the WeChat one only when the app is
     * installed.
     */
    @CoreEvent(clientClass = IMobileLiveClient.class)
    public void onGetUserLiveContext(long result, long cid, long sid, long ts) {
        Logger2.info(TAG, "onGetUserLiveContext/result=" + result + " cid =" + cid + " sid=" + sid + " ts=" + ts);
        if (result == 0 && cid > 0 && sid > 0) {
            contextTimestamp = ts;
            channelSid = cid;
            if (WechatUtil.isWechatInstalled(getHostContext())) {
                previewView.setShareWechatState(PrefUtil.getInstance().getInt(SHARE_WECHAT_KEY, 0));
            }
            previewView.setShareWeiboState(PrefUtil.getInstance().getBoolean(SHARE_WEIBO_KEY, false));
        }
    }

    /**
     * Stored for isAnchorAuthPass; the request is sent by sendStartAuthParam.
     */
    @CoreEvent(clientClass = IMobileLiveClient.class)
    public void onGetAnchorSimpleAuth(int bsResult) {
        Logger2.info(TAG, "onGetAnchorSimpleAuth: " + bsResult);
        anchorSimpleAuthResult = bsResult;
    }

    /**
     * Uploads the local cover with the token when the token request succeeded and the file still
     * exists; the flow then continues in onUploadPhotoRsp. Every other case goes straight to
     * requestAnchorAuth, including a null path, where new File throws and the exception is caught.
     */
    @CoreEvent(clientClass = IMobileLiveClient.class)
    public void onGetBs2TokenRsp(int result, long len, String token) {
        Logger2.info(TAG, "onGetBs2TokenRsp result=" + result + " len=" + len);
        if (result == 0) {
            Photo photo = new Photo();
            try {
                File tempFile = new File(photoLocalPath);
                if (tempFile.exists()) {
                    photo.file = tempFile;
                    photo.token = token;
                    CoreFactory.getCore(IMobileLiveCore.class).uploadPhoto(photo);
                    return;
                }

                if (!Logger2.isDebug()) {
                    Logger2.debug(this, "tempFile is null");
                }
            } catch (Exception e) {
                Logger2.error(this, e);
            }
        }
        requestAnchorAuth();
    }

    /**
     * A successful upload replaces the photoUrl field, which the parameter shadows. A failure
     * keeps the older URL, possibly null, and auth proceeds either way.
     */
    @CoreEvent(clientClass = IMobileLiveClient.class)
    public void onUploadPhotoRsp(int result, String photoUrl) {
        Logger2.info(TAG, "onUploadPhotoRsp result=" + result + " mRetryTime web url=" + photoUrl + " local path=" + photoLocalPath);
        if (result == 0) {
            MobileLivePreviewShowPresenter.this.photoUrl = photoUrl;
        }
        requestAnchorAuth();
    }

    /**
     * Clears previewId first, so a failed query leaves no prediction. On success the predicted
     * title fills the field, and 500 ms later a confirm dialog asks about it. OK locks the title
     * (titleEditable false). Cancel abandons the prediction using its id, then resets the id,
     * title and lock.
     */
    @CoreEvent(clientClass = IMobileLiveClient.class)
    public void onAnchorQueryPredict(int result, long previewId, String title) {
        Logger2.info(TAG, "onAnchorQueryPredict/ result= " + result + " previewId=" + previewId + " title=" + title);
        this.previewId = -1;
        if (result == 0) {
            previewView.setTitleText(title);
            predictTitle = title;
            this.previewId = previewId;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final DialogLinkManager dialog = new DialogLinkManager(getHostContext());
                    if (dialog != null) {
                        dialog.showOkCancelDialog("是否开播预告直播？如放弃，预告将被取消。", "预告开播", "放弃预告", false,
                                new DialogLinkManager.OkCancelDialogListener() {

                                    @Override
                                    public void onCancel() {
                                        dialog.dismiss();
                                        titleEditable = true;
                                        CoreFactory.getCore(IMobileLiveCore.class).anchorAbandonPredict(MobileLivePreviewShowPresenter.this.previewId);
                                        MobileLivePreviewShowPresenter.this.previewId = -1;
                                        predictTitle = null;
                                        previewView.setTitleText(null);
                                    }

                                    @Override
                                    public void onOk() {
                                        dialog.dismiss();
                                        titleEditable = false;
                                    }
                                });
                    }
                }
            }, 500);
        }
    }

    /**
     * Acts only when the title is locked. Removing any pending restoreTitleRunnable before posting
     * it 50 ms later means quick repeated taps produce a single toast and a single restore.
     */
    public void showTitleLockedHint() {
        if (!titleEditable) {
            Logger2.info(TAG, "title can not edit...");
            mainHandler.removeCallbacks(restoreTitleRunnable);
            mainHandler.postDelayed(restoreTitleRunnable, 50);
        }
    }

    /**
     * Shows the locked-title toast and puts predictTitle back if the field differs from it. With
     * no predictTitle, only the toast appears.
     */
    private final Runnable restoreTitleRunnable = new Runnable() {
        @Override
        public void run() {
            ToastUtils.showToast(getHostContext(), "预告标题不可修改", 1L);
            if (predictTitle != null) {
                if (!predictTitle.equals(previewView.getTitle())) {
                    previewView.setTitleText(predictTitle);
                }
            }
        }
    };

    @CoreEvent(clientClass = IMobileLiveClient.class)
    public void onAnchorAbandonPredict(int result) {
        Logger2.info(TAG, " onAnchorAbandonPredict/ result= " + result);
    }

    /**
     * Starts the live on a core notification, skipping the checks in performStartLiveClick.
     */
    @CoreEvent(clientClass = IMobileLiveClient.class)
    public void onStartLiveNotify() {
        startLive();
    }

    /**
     * For type 1 with skiptype 8, it parses the id after the last "/" in skiplink ("x/y/123" gives
     * 123) and only logs it beside previewId. A null link or a non-numeric tail throws, and the
     * exception is logged.
     */
    @CoreEvent(clientClass = INotifyClient.class)
    public void onNotify(NotifyInfo info) {
        if (info.type == 1 && info.skiptype == 8) {
            try {
                int index = info.skiplink.lastIndexOf("/");
                String snumber = info.skiplink.substring(index + 1);
                long id = Long.valueOf(snumber);
                Logger2.info(TAG, "onNotify/ mPreviewId= " + previewId + " previewId=" + id);
            } catch (Exception e) {
                Logger2.error(this, e);
            }
        }
    }

    @CoreEvent(clientClass = IMobileLiveClient.class)
    public void onAnchorStartPredict(int result) {
        Logger2.info(TAG, "onAnchorStartPredict/ result= " + result);
    }

    /**
     * Keeps the record background in step with the global capture flag.
     */
    @CoreEvent(clientClass = IMobileLiveClient.class)
    public void onUpdateRecordUI() {
        previewView.setRecordBackground(isScreenCaptureOn());
    }

    /**
     * Debounce flags: each is cleared on use and set back 1.5 seconds later by its reset runnable.
     */
    private boolean canSwitchCamera = true;
    private boolean canOpenSettings = true;

    /**
     * Simple-auth codes 2, 7 and 8 block the action. Each blocked call builds an AnchorAuthResult
     * from the code and passes it to authPresenter.dispatchAuthResult, so the helper reacts every
     * time. Any other code, including the initial 0, passes.
     */
    private boolean isAnchorAuthPass() {
        boolean pass = true;
        if(anchorSimpleAuthResult == 2
                || anchorSimpleAuthResult == 7
                || anchorSimpleAuthResult == 8) {
            pass = false;
            AnchorAuthResult authResult = new AnchorAuthResult((int) anchorSimpleAuthResult, 0L, "", "", 0);
            authPresenter.dispatchAuthResult(authResult);
            Logger2.info(TAG, "isAnchorSimpleAuthResultPass: false");
        } else {
            Logger2.info(TAG, "isAnchorSimpleAuthResultPass: true");
        }
        return pass;
    }

    /**
     * True when a host user exists and the camera condition holds. Because && binds tighter than
     * ||, that condition reads: (store present and no switchable cameras) or canSwitchCamera for
     * the host uid.
     */
    private boolean isHostStateReady() {
        return HostStore.INSTANCE.get() != null && HostStore.INSTANCE.get().getHostUser() != null
                && (HostStore.INSTANCE.get() != null && CameraSwitchHelper.INSTANCE.get().getSwitchableCameras().size() == 0
                || CameraSwitchHelper.INSTANCE.get().canSwitchCamera(HostStore.INSTANCE.get().getHostUser().uid));
    }

    /**
     * Routes clicks by view id; a null view or an unlisted id does nothing.
     */
    @Override
    public void onClick(View v) {
        if(v == null) return;
        switch (v.getId()) {
            case com.duowan.mobile.entlive.R.id.layout_game_select:
                performGameSelectClick();
                break;
            case com.duowan.mobile.entlive.R.id.quit_btn:
                onQuitClick();
                break;
            case com.duowan.mobile.entlive.R.id.mobilelive_location:
                onLocationClick();
                break;
            case com.duowan.mobile.entlive.R.id.live_setting:
                performLiveSettingClick();
                break;
            case com.duowan.mobile.entlive.R.id.screen_switch:
                performOrientationSwitchClick();
                break;
            case com.duowan.mobile.entlive.R.id.camera_switch:
                performCameraSwitchClick();
                break;
            case com.duowan.mobile.entlive.R.id.business_enter:
                performBusinessEnterClick();
                break;
            case com.duowan.mobile.entlive.R.id.layout_cover:
            case com.duowan.mobile.entlive.R.id.video_cover_image:
                performTakePhotoClick();
                break;
            case com.duowan.mobile.entlive.R.id.title_input:
                performTitleInputClick();
                break;
            case com.duowan.mobile.entlive.R.id.share_sinaweibo:
                performShareSinaClick();
                break;
            case com.duowan.mobile.entlive.R.id.share_wechat_zone:
                performShareWechatClick();
                break;
            case com.duowan.mobile.entlive.R.id.share_wechat_friend:
                performShareWeChatFriendClick();
                break;
            case com.duowan.mobile.entlive.R.id.start_live:
                performStartLiveClick();
                break;
            case com.duowan.mobile.entlive.R.id.beauty_layout:
                performBeautyEntranceClick();
                break;
            case com.duowan.mobile.entlive.R.id.live_mode_layout:
                performLiveModeClick();
                break;
            case com.duowan.mobile.entlive.R.id.tv_mobile_live_agree_observe_rules:
                performRulesClick();
                break;
            case com.duowan.mobile.entlive.R.id.tv_mobile_live_contact_server_center:
                MobileLiveFeedback.openFeedbackPage(getLiveActivity(), 2, 0);
                break;
        }
    }
    /**
     * Toggles location sharing. When it ends up off, the location tip is hidden, and the business
     * tip takes its place if permission was granted and the tip was never dismissed.
     */
    public void onLocationClick() {
        locationHelper.toggleShareLocation();
        if (!locationHelper.isShareLocation()) {
            previewView.setLocationTipVisibility(View.INVISIBLE);
            if (!PrefUtil.getInstance().getBoolean(BUSINESS_TIPS_KEY, false) && hasBusinessPermission) {
                previewView.setBusinessTipVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * finish only schedules the activity's end, so the report and the cleared game selection below
     * still run.
     */
    public void onQuitClick() {
        Logger2.info(TAG, "onQuitClick()");
        getLiveActivity().finish();

        // report quit
        CoreFactory.getCore(IHiidoStatisticCore.class).reportStat(LoginUtil.getUid(), "51301", "0003");

        //exit select if any
        ICoreManagerBase.getCore(GameCategoryCore.class).setSelectedGame(null);
    }

    /**
     * Refused with a toast when previewView.isPortrait() returns true, and ignored during the
     * 1.5-second debounce. Otherwise it flips the capture mode. The beginner guide appears on the
     * first enable only, tracked by a preference that defaults to true.
     */
    private void performLiveSettingClick() {
        Logger2.info(TAG, "performLiveSettingClick()");
        if (previewView.isPortrait()) {
            Toast.makeText(getHostContext(), "请切换至竖屏开播模式启用录屏功能", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!canOpenSettings) {
            return;
        }

        mainHandler.removeCallbacks(hideTipRunnable);
        previewView.setFreshmanTipsVisibility(View.GONE);

        canOpenSettings = false;
        mainHandler.postDelayed(resetSettingsRunnable, 1500L);

        // The new state is the inverse of the global capture flag: off becomes on and on becomes
        // off.
        boolean isScreenCaptureOn = !isScreenCaptureOn();
        setRecordMode(isScreenCaptureOn);

        if (isScreenCaptureOn) {
            CoreFactory.getCore(IHiidoStatisticCore.class).reportStat(LoginUtil.getUid(), "51301", "0025");
            if (PrefUtil.getInstance().getBoolean("mobile_preview_capture_guide_for_beginner", true)) {
                showGuideDialog();
                PrefUtil.getInstance().putBoolean("mobile_preview_capture_guide_for_beginner", false);
            }
        } else {

            CoreFactory.getCore(IHiidoStatisticCore.class).reportStat(LoginUtil.getUid(), "51301", "0026");
        }
    }

    /**
     * The current side is read from the preference, not the field, and inverted: a stored front
     * (true) becomes back (false). The new side is written to the intent extra "is_camera_front"
     * and to the preference before the switch is applied. Taps within 1.5 seconds of the last
     * switch are ignored.
     */
    private void performCameraSwitchClick() {
        Logger2.info(TAG, "performCameraSwitchClick()");
        if (!canSwitchCamera) {
            return;
        }
        canSwitchCamera = false;
        mainHandler.postDelayed(resetCameraSwitchRunnable, 1500L);
        isFrontCamera = PrefUtil.getInstance().getBoolean(MobileLiveConstant.CAMERA_FRONT_KEY, true);
        if (!isFrontCamera) {
            isFrontCamera = true;
        } else {
            isFrontCamera = false;
        }
        getLiveActivity().getIntent().putExtra("is_camera_front", isFrontCamera);
        PrefUtil.getInstance().putBoolean(MobileLiveConstant.CAMERA_FRONT_KEY, isFrontCamera);
        applyCameraSwitch();
    }

    /**
     * Marks both the red dot and the first-time tip as seen, then opens the mode picker only if
     * the component exists and is not already added.
     */
    private void performLiveModeClick() {
        if (!PrefUtil.getInstance().getBoolean(LIVE_MODE_REDDOT_KEY, false)) {
            PrefUtil.getInstance().putBoolean(LIVE_MODE_REDDOT_KEY, true);
        }
        if (!PrefUtil.getInstance().getBoolean(LIVE_MODE_TIPS_KEY, false)) {
            PrefUtil.getInstance().putBoolean(LIVE_MODE_TIPS_KEY, true);
        }
        previewView.setLiveModeRedDotVisibility(View.GONE);
        if (getTemplate() != null && getTemplate().findComponent(SelectOpenLiveModeComponent.class) != null) {
            SelectOpenLiveModeComponent component = getTemplate().findComponent(SelectOpenLiveModeComponent.class);
            if (!component.isAdded()) {
                component.show(null);
            }
        }
        if (ICoreManagerBase.getCore(IHiidoStatisticCore.class) != null && LoginUtil.isLogined()) {
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStat(LoginUtil.getUid(), "51301", "0032");
        }
    }

    /**
     * Opens the filter picker only while the view is resumed, hiding the preview root first; the
     * view serves as the picker's callback. getTemplate() must not be null on this path.
     */
    private void performBeautyEntranceClick() {
        Logger2.info(TAG, "performBeautyEntranceClick()");

        CoreFactory.getCore(IHiidoStatisticCore.class).reportStat(LoginUtil.getUid(), "51314", "0001");

        if (previewView.isResumed()) {
            MobileLiveBehavior behavior = getTemplate().getComponent(MobileLiveBehavior.class);
            if (behavior != null) {
                behavior.onFilterSelectOpen();
            }
            previewView.setRootHidden(true);
            MobileLiveFilterSelectComponent component = MobileLiveFilterSelectComponent.newInstance();
            component.setCallback(previewView);
            component.show(getLiveActivity().getSupportFragmentManager(), MobileLiveFilterSelectComponent.class.getName());
        }
    }

    /**
     * Acts only when the activity is a LiveBaseActivity, then opens game selection through its
     * dialog helper.
     */
    private void performGameSelectClick() {
        Logger2.info(TAG, "performGameSelectClick()");
        if (getLiveActivity() instanceof LiveBaseActivity) {
            CoreFactory.getCore(IHiidoStatisticCore.class).reportStatSecond(LoginUtil.getUid(), "51301", "0030");
            getLiveActivity().getDialogHelper().openGameSelect();
        }
    }

    /**
     * Saves in "mobile_live_is_landscape" whether the current orientation is portrait, which is
     * the same as whether the requested one will be landscape, then asks the activity for the
     * other orientation. An undefined orientation only writes false to the preference.
     */
    private void performOrientationSwitchClick() {
        Logger2.info(TAG, "performOrientationSwitchClick()");
        PrefUtil.getInstance().putBoolean("mobile_live_is_landscape", previewView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        MobileLiveBehavior behavior = getTemplate().getComponent(MobileLiveBehavior.class);
        if (previewView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (behavior != null) {
                behavior.setLandscape(true);
            }
            getLiveActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (previewView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (behavior != null) {
                behavior.setLandscape(false);
            }
            getLiveActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    /**
     * Dismisses the business tip permanently, then opens goods management with request code 4. For
     * that code, onActivityResult refreshes the shelves when data comes back.
     */
    private void performBusinessEnterClick() {
        Logger2.info(TAG, "performBusinessEnterClick()");
        PrefUtil.getInstance().putBoolean(BUSINESS_TIPS_KEY, true);
        previewView.setBusinessTipVisibility(View.INVISIBLE);

        final Intent intent = new Intent(getHostContext(), AnchorOprGoodsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        previewView.startActivityForResult(intent, 4);
    }


    /**
     * Reports the tap, then goes through the same auth-gated picker as the cover dialog.
     */
    private void performTakePhotoClick() {
        Logger2.info(TAG, "performTakePhotoClick()");
        CoreFactory.getCore(IHiidoStatisticCore.class).reportStat(LoginUtil.getUid(), "1901", "0006");
        openPhotoPicker();
    }

    /**
     * Blocked when simple auth fails. Opens the picker with request code 3 and tells it whether
     * the screen is landscape; the chosen path returns in onActivityResult.
     */
    private void openPhotoPicker() {
        if (!isAnchorAuthPass()) {
            return;
        }
        NavigationUtilApi api = CoreApiManager.getInstance().getApi(NavigationUtilApi.class);
        api.toPhotoPickActivityForResult(previewView.getContext(), true, previewView.getContext().getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, 3);
    }

    /**
     * Toggles preference value 2: 2 becomes 0, and 0 or 1 becomes 2, so choosing a friend replaces
     * moments (1 becomes 2). The toast appears only when enabling.
     */
    private void performShareWeChatFriendClick() {
        Logger2.info(TAG, "performShareWeChatFriendClick()");
        if (!isAnchorAuthPass()) {
            return;
        }
        if (PrefUtil.getInstance().getInt(SHARE_WECHAT_KEY, 0) == 2) {
            previewView.setShareWechatState(0);
            PrefUtil.getInstance().putInt(SHARE_WECHAT_KEY, 0);
        } else {
            previewView.setShareWechatState(2);
            PrefUtil.getInstance().putInt(SHARE_WECHAT_KEY, 2);
            ToastUtils.showToastRes(getHostContext(), com.duowan.mobile.entlive.R.string.mobile_live_preview_share_enable);
        }
        CoreFactory.getCore(IHiidoStatisticCore.class).reportStat(LoginUtil.getUid(), "51301", "0009");
    }

    /**
     * Toggles preference value 1: 1 becomes 0, and 0 or 2 becomes 1, so choosing moments replaces
     * a friend share. The toast appears only when enabling.
     */
    private void performShareWechatClick() {
        Logger2.info(TAG, "performShareWechatClick()");
        if (!isAnchorAuthPass()) {
            return;
        }
        int liveShare = PrefUtil.getInstance().getInt(SHARE_WECHAT_KEY, 0);
        if (liveShare == 1) {
            previewView.setShareWechatState(0);
            PrefUtil.getInstance().putInt(SHARE_WECHAT_KEY, 0);
        } else {
            previewView.setShareWechatState(1);
            PrefUtil.getInstance().putInt(SHARE_WECHAT_KEY, 1);
            ToastUtils.showToastRes(getHostContext(), com.duowan.mobile.entlive.R.string.mobile_live_preview_share_enable);
        }
        CoreFactory.getCore(IHiidoStatisticCore.class).reportStat(LoginUtil.getUid(), "51301", "0008");
    }

    /**
     * Toggles the boolean Weibo preference after the auth check; the toast appears only when
     * enabling.
     */
    private void performShareSinaClick() {
        Logger2.info(TAG, "onShareSinaClick()");
        if (!isAnchorAuthPass()) {
            return;
        }
        boolean sinaWeiboShare = !PrefUtil.getInstance().getBoolean(SHARE_WEIBO_KEY, false);
        if (sinaWeiboShare) {
            previewView.setShareWeiboState(true);
            PrefUtil.getInstance().putBoolean(SHARE_WEIBO_KEY, true);
            ToastUtils.showToastRes(getHostContext(), com.duowan.mobile.entlive.R.string.mobile_live_preview_share_enable);

        } else {
            previewView.setShareWeiboState(false);
            PrefUtil.getInstance().putBoolean(SHARE_WEIBO_KEY, false);
        }

        CoreFactory.getCore(IHiidoStatisticCore.class).reportStat(LoginUtil.getUid(), "51301", "0007");
    }

    /**
     * Opens the rules page only while the view is resumed.
     */
    private void performRulesClick() {
        Logger2.info(TAG, "onRulesClick()");
        if (previewView.isResumed()) {
            NavigationUtilApi api = CoreApiManager.getInstance().getApi(NavigationUtilApi.class);
            api.toJSSupportedWebView(getLiveActivity(), previewView.getString(com.duowan.mobile.entlive.R.string.mobile_live_rules_url));
        }
    }

    /**
     * Reverts edits to a locked predicted title. When the view is not portrait, the title hint is
     * also reset.
     */
    private void performTitleInputClick() {
        Logger2.info(TAG, "mTitleInputText.setOnClickListener");
        showTitleLockedHint();
        if (!previewView.isPortrait()) {
            previewView.resetTitleHint();
        }
    }


    /**
     * Refreshes displayName from the cached user; if no nickname is cached, it requests the user
     * by this id, and the reply lands in onRequestDetailUserInfo.
     */
    @CoreEvent(clientClass = IAuthClient.class)
    public void onLoginSucceed(long userID) {
        Logger2.info(TAG, "onLoginSucceed userId = " + userID);
        userInfo = CoreFactory.getCore(IUserCore.class).getCurrentUserInfo();

        if (userInfo != null && userInfo.nickName != null && userInfo.nickName.length() > 0) {
            if (TextUtils.isEmpty(userInfo.reserve1)) {
                displayName = userInfo.nickName;
            } else {
                displayName = userInfo.reserve1;
            }
        } else {
            CoreFactory.getCore(IUserCore.class).requestUserInfo(userID, false);
        }
    }

    /**
     * Accepts only info for the current logged-in user, so replies about other users are ignored.
     * reserve1 wins over nickName when set.
     */
    @CoreEvent(clientClass = IUserClient.class)
    public void onRequestDetailUserInfo(long requestId, UserInfo info, boolean isUpdate, CoreError coreError) {
        if (LoginUtil.getUid() > 0 && (info != null && LoginUtil.getUid() == info.userId)) {
            Logger2.info(TAG, "camera onRequestDetailUserInfo info=" + (info == null ? " is null" : info.userId));
            userInfo = info;
            if (TextUtils.isEmpty(userInfo.reserve1)) {
                displayName = userInfo.nickName;
            } else {
                displayName = userInfo.reserve1;
            }
        }
    }

    /**
     * The gate before startLive, checked in this order. Mode statistics are sent first.
     * OPEN_MODE_4 goes to another action after the auth check. A logged-out user is sent to login.
     * A blocked simple auth stops here. A missing cover (no URL and no local file) outside capture
     * mode offers the picker and stops. Otherwise the orientation is recorded, the keyboard
     * hidden, and capture mode without permission asks for consent instead of starting.
     */
    private void performStartLiveClick() {
        Logger2.info(TAG,"performStartLiveClick(), openLiveMode:" + openLiveMode);

        if (ICoreManagerBase.getCore(IHiidoStatisticCore.class) != null && LoginUtil.isLogined()) {
            if (openLiveMode == OPEN_MODE_1) {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStat(LoginUtil.getUid(), "51301", "0034");
            }
            if (openLiveMode == OPEN_MODE_2) {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStat(LoginUtil.getUid(), "51301", "0033");
            }
        }

        if (openLiveMode == OPEN_MODE_4) {
            if (ICoreManagerBase.getCore(IHiidoStatisticCore.class) != null) {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStat(LoginUtil.getUid(), "53601", "0002");
            }
            if (!isAnchorAuthPass()) {
                return;
            }
            // The host context is cast to Activity here. This path skips the login and cover
            // checks.
            Intent intentSmall = new Intent("START_ACTION_VOICE_OPENROOM");
            Small.startAction(intentSmall, (Activity) getHostContext());
            return;
        }


        if (!LoginUtil.isLogin()) {
            ARouter.getInstance().build("/Login/Main").navigation(getLiveActivity());
            return;
        }

        if (!isAnchorAuthPass()) {
            return;
        }
        // Capture mode skips the cover requirement. Cancelling the dialog does nothing, and the
        // live is not started.
        if(!isScreenCaptureOn() && StringUtil.isEmpty(photoUrl) && StringUtil.isEmpty(photoLocalPath)) {
            final String dialogTitle = previewView.getString(com.duowan.mobile.entlive.R.string.mobilelive_preview_cover_indicator);
            getLiveActivity().getDialogHelper().showOkCancelDialog(dialogTitle, "去上传", "取消", true,
                    new DialogLinkManager.OkCancelDialogListener() {

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onOk() {
                            openPhotoPicker();
                        }
                    });
        }else {
            // The orientation is stored in two preferences and in the intent extra
            // IS_LANDSCAPE_KEY.
            PrefUtil.getInstance().putBoolean("mobile_live_current_live_is_landscape", previewView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            PrefUtil.getInstance().putBoolean("mobile_live_is_landscape", previewView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            getLiveActivity().getIntent().putExtra(IS_LANDSCAPE_KEY, previewView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            KeyboardUtil.hideKeyboard(getLiveActivity());

            // Without the "video_record_permission" extra, this tap only asks for capture consent
            // and does not start the live.
            if (isScreenCaptureOn() && Build.VERSION.SDK_INT >= 21 && !hasVideoRecordPermission()) {
                requestScreenCapturePermission();

                CoreFactory.getCore(IHiidoStatisticCore.class).reportStat(LoginUtil.getUid(), "51301", "0027");
            } else {
                startLive();
            }
        }
    }

    /**
     * Returns early when data is null, whatever the request code. Code 0 with result 1 continues
     * the upload/auth chain, and result 2 shows a bind failure. Code 4 refreshes the shelves. Code
     * 3 with result 0 takes a new cover path.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.info(TAG, "requestCode = %d resultCode = %d ", requestCode, resultCode);
        if (data == null) {
            Logger2.info(TAG, "data = null");
            return;
        }
        if (requestCode == 0) {
            if (resultCode == 1) {
                uploadPhotoThenAuth();
            } else if (resultCode == 2) {
                previewView.toast(previewView.getString(com.duowan.mobile.entlive.R.string.mobile_live_bind_fail));
            }
        }

        if (requestCode == 4) {
            ICoreManagerBase.getCore(BusinessCore2.class).requestShelves(LoginUtil.getUid(), 1);
        }
        if (requestCode == 3 && resultCode == 0 && data != null) {
            String coverImgPath = data.getStringExtra(TAKE_PIC_LOCAL_PATH_KEY);
            Logger2.info(TAG, "return photo path=" + coverImgPath);
            // A different path replaces the old local file, which is deleted from disk; picking
            // the same path again keeps the file. The image is shown blurred and uploaded later in
            // the start chain.
            if (!StringUtil.isEmpty(coverImgPath)) {
                previewView.setVideoCoverVisibility(View.GONE);
                previewView.setVideoChangeCoverVisibility(View.VISIBLE);
                if (!coverImgPath.equals(photoLocalPath)) {
                    if (!StringUtil.isEmpty(photoLocalPath)) {
                        FileExistUtils.deleteFile(photoLocalPath);
                    }
                    photoLocalPath = null;
                }
                photoLocalPath = coverImgPath;
                previewView.setPhotoBackgroundWithBlur(coverImgPath, R.drawable.default_live_drawable);
            }
        }
    }

    /**
     * Requests the simple auth with location only (no title, no cover). The reply sets
     * anchorSimpleAuthResult through onGetAnchorSimpleAuth.
     */
    public void sendStartAuthParam() {
        Logger2.info(TAG, "onStart");
        LocationInfo locationInfo = locationHelper.getLocationInfo();
        AnchorAuthParam authReqParam = new AnchorAuthParam(locationInfo, null, null, null).withLocation(locationHelper.isShareLocation());

        ((MobileLiveCoreExt) ICoreManagerBase.getCore(IMobileLiveCore.class)).requestAnchorSimpleAuth(authReqParam);
    }

    /**
     * Re-arms the WeChat fallback: when returning while a share is still unanswered,
     * wechatShareResumeRunnable runs 1.2 seconds later unless onPause cancels it. Removing first
     * keeps at most one pending.
     */
    public void onResume() {
        Logger2.info(TAG, " onResume");
        locationHelper.refreshView();

        mainHandler.removeCallbacks(wechatShareResumeRunnable);
        if (shareToWechat) {
            if (returnFromWechatShare) {
                mainHandler.postDelayed(wechatShareResumeRunnable, 1200L);
            }
        }

        Logger2.info(TAG, " onResume  WechatShare=" + shareToWechat + " mReturnFromShareWechat=" + returnFromWechatShare);
    }

    /**
     * Checks the conditions again, because the share callback or a pause may arrive during the
     * delay. If the share is still unanswered and the activity is resumed, the flow continues as
     * an unconfirmed share with -1.
     */
    private Runnable wechatShareResumeRunnable = new Runnable() {
        @Override
        public void run() {
            Logger2.info(TAG, " WechatShare=" + shareToWechat + " mReturnFromShareWechat=" + returnFromWechatShare + " isResume = " + ((LiveBaseActivity) previewView.getActivity()).isActivityResumed());
            if (shareToWechat && getLiveActivity().isActivityResumed() && returnFromWechatShare) {
                Logger2.info(TAG, " onResume  handlerWeChatShare");
                onShareResult(-1);
            }
        }
    };


    /**
     * Cancels the fallback, so it fires only after 1.2 seconds of uninterrupted resume.
     */
    public void onPause() {
        mainHandler.removeCallbacks(wechatShareResumeRunnable);
    }

    /**
     * Counterpart of restoreState; the title is taken from the view, not from liveTitle.
     */
    public void saveState(Bundle outSaveState) {
        outSaveState.putString(TAKE_PIC_LOCAL_PATH_KEY, photoLocalPath);
        outSaveState.putString(TAKE_PIC_WEB_PATH_KEY, photoUrl);
        outSaveState.putString(MOBILE_LIVE_TITLE_KEY, previewView.getTitle());
    }


    /**
     * Stores the mode for performStartLiveClick and keeps the label. A null or blank label shows
     * the default start text.
     */
    public void onOpenModeSelected(int mode, String text) {
        Logger2.info(TAG, "onOpenModeSelected, openMode:%d, openModeStr:%s", mode, text != null ? text : "");
        openLiveMode = mode;
        openModeText = text;
        if (!StringUtil.isBlank(openModeText)) {
            previewView.setStartLiveText(openModeText);
        } else {
            previewView.setStartLiveText(previewView.getString(com.duowan.mobile.entlive.R.string.mobile_live_begin_open_live));
        }
    }

    /**
     * Flag 4 hides the preview controls and adds the voice room fragment once, using its simple
     * class name as tag to avoid duplicates. Any other flag restores the controls and removes that
     * fragment. commitAllowingStateLoss lets this run even after the state was saved.
     */
    @CoreEvent(clientClass = IMobileLiveClient.class)
    public void onLiveModeChanged(int liveFlag) {
        Logger2.info(TAG, "onLiveModeChanged mode = " + liveFlag);
        if (liveFlag == 4) {
            previewView.setAllControlsVisibility(View.GONE);
            if (previewView.getChildFragmentManager().findFragmentByTag(MobileLiveVoiceRoomComponent.class.getSimpleName()) == null) {
                previewView.getChildFragmentManager().beginTransaction().add(com.duowan.mobile.entlive.R.id.fl_bg_voice_room, new MobileLiveVoiceRoomComponent(), MobileLiveVoiceRoomComponent.class.getSimpleName()).commitAllowingStateLoss();
            }
        } else {
            previewView.setAllControlsVisibility(View.VISIBLE);
            Fragment fragment = previewView.getChildFragmentManager().findFragmentByTag(MobileLiveVoiceRoomComponent.class.getSimpleName());
            if (fragment != null) {
                previewView.getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * End of the start chain. A null result or a non-zero code hides the countdown, which brings
     * the preview back, and dismisses the connection panel; only the null case also shows a
     * dialog. Code 0 stores the authorized cid and program id, reports, writes them to the intent,
     * removes the preview component, resets the behavior layout and tells the activity that
     * preparation finished.
     */
    @Override
    public void onAuthResult(AnchorAuthResult result) {
        Logger2.info(TAG, "authResult=" + result);
        if (null == result) {
            getDialogManager().showOkDialog("直播开启失败", "确定", true, true, new DialogLinkManager.OkDialogListener() {

                @Override
                public void onOk() {
                }
            });

            hideCountdown();
            dismissConnectionPanel();

        } else {
            if (result.resultCode == 0) {
                // Must run before reportLiveStarted, which reports channelSid and programId.
                channelSid = result.getAuthCid();
                programId = result.getAuthProgramId();

                reportLiveStarted();
                Intent intent = previewView.getActivity().getIntent();
                intent.putExtra("program_id", result.getAuthProgramId());
                intent.putExtra("channel_sid", result.getAuthCid());
                // channel_ssid is written as an int 0.
                intent.putExtra("channel_ssid", 0);
                intent.putExtra("anchor_id", LoginUtil.getUid());
                intent.putExtra("channel_type",result.getAuthChannelType());

                ChannelSectionTemplate previewPage = null;
                if (previewView.getTemplate() == null ||
                        previewView.getTemplate().getRoot() == null ||
                        !(previewView.getTemplate().getRoot() instanceof ChannelSectionTemplate)
                        ) {
                    previewPage = null;
                } else {
                    previewPage = (ChannelSectionTemplate) previewView.getTemplate().getRoot();
                }

                if (null != previewPage) {
                    previewPage.removeComponent("MobileLivePreview");
                }

                MobileLiveBehavior behavior = previewView.getTemplate().getComponent(MobileLiveBehavior.class);
                if (behavior != null) {
                    behavior.resetLayout();
                    behavior.refreshLayout();
                }

                ((MobileLiveChannelActivity) previewView.getActivity()).handlePrepareFinish(true, result.getAuthCid(), 0L);

                showStartLiveButton();
            } else {
                hideCountdown();
                dismissConnectionPanel();
            }
        }
    }

    /**
     * Starts the prediction only when one is pending and its title was accepted, and passes the
     * lock state on as the replay flag. It then sends statistics for a set cover, for bitrate
     * level 2 (also the default when unset) together with channelSid, and for double-camera
     * support, then records the shares.
     */
    public void reportLiveStarted() {
        if (previewId != -1 && titleEditable == false) {
            CoreFactory.getCore(IMobileLiveCore.class).anchorStartPredict(previewId, programId);
        }

        // set replay flag
        CoreFactory.getCore(IMobileLiveCore.class).setReplayEnabled2(titleEditable);

        if(!StringUtils.isEmpty(photoUrl)) {
            CoreFactory.getCore(IHiidoStatisticCore.class).reportStat(LoginUtil.getUid(), "1901", "0008");
        }

        int bitratelevel = PrefUtil.getInstance().getInt("pref_live_bitrate_level", 2);
        if (bitratelevel == 2) {
            Property property = new Property();
            property.putString("key1", String.valueOf(channelSid));
            CoreFactory.getCore(IHiidoStatisticCore.class).reportStatWithProperty(LoginUtil.getUid(), "51302", "0009", property);
        }

        if (((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).isDoubleCameraSupported()) {
            CoreFactory.getCore(IHiidoStatisticCore.class).reportStat(LoginUtil.getUid(), "51315", "0001");
        }

        reportShareInfo();
    }


    /**
     * Page 1 turns capture off if it is on, and sets room mode 3 with a status update.
     */
    @CoreEvent(clientClass = MobileLivePreviewPresenter.class)
    public void onPreviewPageChange(int pageIndex) {
        if (pageIndex == 1) {

            if (isScreenCaptureOn()) {
                setRecordMode(false);
            }

            if (ICoreManagerBase.getCore(StatsApi.class) != null) {
                ICoreManagerBase.getCore(StatsApi.class).setRoomMode(3);
                previewView.updateStatusInfo(3, null);
            }
        }
    }

    /**
     * The cast throws ClassCastException for any activity that is not a LiveBaseActivity.
     */
    private LiveBaseActivity getLiveActivity() {
        return (LiveBaseActivity) previewView.getActivity();
    }


    private DialogLinkManager getDialogManager() {
        return previewView.getLinkDialogManager();
    }

    private Context getHostContext() {
        return previewView.getContext();
    }

    private Template getTemplate() {
        return previewView.getTemplate();
    }
}
