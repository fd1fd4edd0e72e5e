/*
 * Runs the setup screen shown before a mobile live broadcast starts, where the anchor picks a
 * cover, title, location, share targets, camera, orientation and camera or screen-record mode.
 * Pressing start goes through onStartLiveClick and startLive into a delayed runnable. That
 * runnable shares to the chosen platforms, then showCountdown and submitPreview run, either at
 * once or from the share callbacks. submitPreview uploads a local cover if one exists and ends in
 * requestAnchorAuth; onAuthResult then either hands the channel ids to the activity or restores
 * the screen. User choices persist in SharedPrefHelper keys, results travel to the activity
 * through its intent extras, and @CoreEvent methods receive asynchronous core replies such as
 * location, user info, live context and upload results.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.projection.MediaProjectionManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.live.host.store.HostChannelInfo;
import com.yy.live.host.store.ChannelInfoHolder;
import com.yy.mediaframework.YYCamera;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.image.ImageLoader;
import com.yy.mobile.liveapi.screen.LiveScreenApi;
import com.yy.mobile.liveapi.capture.ScreenCaptureCore;
import com.yy.mobile.liveapi.capture.ScreenCaptureGame;
import com.yy.mobile.model.store.HostStore;
import com.yy.mobile.share.ShareApi;
import com.yy.mobile.share.SharePlatform;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicchanneltemplate.component.ComponentDialog;
import com.yy.mobile.ui.business.AnchorOprGoodsActivity;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.MobileLiveChannelActivity;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.PreviewControl;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.presenter.ShareResultListener;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.presenter.PreviewPresenter;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.presenter.PreviewPresenterImpl;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.BehaviorCallback;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.CameraBehavior;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.anim.TipAnimation;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.anim.AnimEndListener;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.anim.FadeInAnimation;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.anim.FadeOutAnimation;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.anim.ScaleInAnimation;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.anim.SlideAnimation;
import com.yy.mobile.ui.notify.NotifyInfo;
import com.yy.mobile.ui.screencapture.CaptureConfig;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.utils.js.bridge.BusinessPermissionEvent;
import com.yy.mobile.ui.widget.EasyClearEditText;
import com.yy.mobile.util.asynctask.TaskExecutor;
import com.yy.mobile.util.DeviceUtils;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.KeyboardUtils;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.FileUtils;
import com.yy.mobile.util.log.LogUtil;
import com.yy.mobile.util.pref.PreferenceUtil;
import com.yy.mobile.util.pref.SharedPrefHelper;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.LocationApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.auth.IAuthCore;
import com.garvato.core.business.BusinessGoodsInfo;
import com.garvato.core.business.IBusinessClient;
import com.garvato.core.business.BusinessCore;
import com.garvato.core.channel.LiveRecordManager;
import com.garvato.core.doubledevice.DoubleDeviceCore;
import com.garvato.core.screencapture.ScreenCaptureSupport;
import com.garvato.core.foundation.ILocationClient;
import com.garvato.core.foundation.LocationValidator;
import com.garvato.core.foundation.LocationData;
import com.garvato.core.CoreServiceLocator;
import com.garvato.core.CoreManager;
import com.garvato.core.im.LocationTaskManager;
import com.garvato.core.live.livedata.LocationInfo;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.media.MediaLiveCore;
import com.garvato.core.media.MediaModeConfig;
import com.garvato.core.media.MediaCore;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveStickerClient;
import com.garvato.core.mobilelive.LiveAuthResult;
import com.garvato.core.mobilelive.MobileLiveSetup;
import com.garvato.core.mobilelive.MobileLiveTitleStore;
import com.garvato.core.mobilelive.MobileLiveAuthRequest;
import com.garvato.core.mobilelive.MobileLiveCore;
import com.garvato.core.mobilelive.MobileLiveCoverCore;
import com.garvato.core.mobilelive.MobileLiveStartCore;
import com.garvato.core.mobilelive.MobileLiveStickerCore;
import com.garvato.core.mobilelive.MobileLivePrefKeys;
import com.garvato.core.mobilelive.PhotoUploadRequest;
import com.garvato.core.sensitivewords.ISensitiveWordsCore;
import com.garvato.core.statistic.StatisticCore;
import com.garvato.core.sticker.IMobileLiveStickerCoreEXT;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.UserInfo;
import com.garvato.core.user.UserCore;
import com.garvato.core.yyconnector.IYYConnectorClient;

import java.io.File;
import java.util.List;

/**
 * A fragment-based Component that implements the click, share-result, behavior, preview-state and
 * share callback interfaces, so ShareHelper, the presenter and dialogs such as BeautyDialog can
 * call back into it. Most state lives in fields set up in onCreateView and is reset per screen
 * visit in initData.
 */
public class MobileLivePreview extends Component implements View.OnClickListener, ShareResultListener, BehaviorCallback, PreviewStateListener, ShareHelper.ShareCallback {
    public static final String TAG = "MobileLivePreview";
    /**
     * Share choices persist across visits. The Weibo key is a boolean. The WeChat key is an int
     * where 0 means off, 1 selects the zone/moments target and 2 the friend target, so only one
     * WeChat target can be on at a time. The location key is a boolean read with default true.
     */
    private static final String PREF_KEY_SHARE_WEIBO = "PERF_CAMERA_SHARE_WEIBO";
    private static final String PREF_KEY_SHARE_WECHAT = "PERF_CAMERA_SHARE_WECHAT";
    private static final String PREF_KEY_SHARE_LOCATION = "PERF_CAMERA_SHARE_LOCATION";
    /**
     * Set to true the first time the business entry is clicked; after that the business tip bubble
     * is never shown again, by any of the places that check this key.
     */
    private static final String PREF_KEY_BUSINESS_TIPS = "PERF_BUSINESS_TIPS";
    /**
     * These three keys make the beauty tip animation, the live mode tip and the live mode red dot
     * one-time. The beauty key also gates the red dot and the live mode tip in showLiveModeRedDot,
     * so on a first visit those wait until the beauty animation has run.
     */
    private static final String PREF_KEY_BEAUTY_MODE_TIPS_SHOWN = "PREF_HAS_SHOWN_BEAUTY_LIVE_MODE_TIPS";
    private static final String PREF_KEY_LIVE_MODE_TIPS_SHOWN = "PREF_HAS_SHOWN_LIVE_MODE_TIPS";
    private static final String PREF_KEY_LIVE_MODE_REDDOT_SHOWN = "PREF_HAS_SHOWN_LIVE_MODE_REDDOT";
    /**
     * Used only by buildDefaultTitle: a nickname longer than 11 characters is cut to its first
     * MAX_TITLE_LENGTH_WIDE - 1 = 9 characters before the suffix is added.
     */
    private static final int MAX_TITLE_LENGTH_WIDE = 10;
    /**
     * The visible title limit. The input filter allows one more character (19) so that
     * titleTextWatcher can see the overflow and show a toast instead of silently dropping the
     * keystroke.
     */
    private static final int MAX_TITLE_LENGTH = 18;
    /**
     * In pixels. Compared with the root view height minus the visible window frame height; a gap
     * larger than this is treated as the soft keyboard being open.
     */
    private static final int KEYBOARD_HEIGHT_THRESHOLD = 100;
    public static final String EXTRA_START_FROM_ANCHOR_PER = "EXTRA_START_FROM_ANCHOR_PER";
    public static final String PREF_AUTH_REAL_NAME_TIPS_SHOWN = "PREF_AUTH_REAL_NAME_TIPS_SHOWN";
    public static final String EXTRA_IS_LANDSCAPE = "is_landscape_mobile_live";
    /**
     * Open mode values. initData sets OPEN_MODE_3 and onOpenModeSelected replaces it;
     * onStartLiveClick reports a separate statistic only for modes 1 and 2.
     */
    public static final int OPEN_MODE_1 = 1;
    public static final int OPEN_MODE_2 = 2;
    public static final int OPEN_MODE_3 = 3;
    public static final int OPEN_MODE_4 = 4;
    /**
     * 封面本地路径KEY
     */
    public static final String KEY_TAKE_PIC_LOCAL_PATH = "take_pic_local_path_key";
    /**
     * 封面web路径KEY
     */
    public static final String KEY_TAKE_PIC_WEB_PATH = "take_pic_web_path_key";
    /**
     * 标题KEY
     */
    public static final String KEY_MOBILE_LIVE_TITLE = "mobile_live_title_key";
    /**
     * 缓存过期时间
     */
    public static final long COVER_EXPIRE_HOURS = 365 * 24L;

    /**
     * View references filled by initViews. onCreateView calls initViews before initData and
     * restoreArguments because both write into titleInput and the cover views.
     */
    private ViewGroup rootView;
    private RecycleImageView quitButton;
    private RecycleImageView cameraSwitchButton;
    private RecycleImageView screenSwitchButton;
    private RecycleImageView liveSettingButton;
    private ImageView sinaWeiboShareIcon;
    private ImageView wechatZoneShareIcon;
    private ImageView wechatFriendShareIcon;
    private RelativeLayout coverAndTitleLayout;
    private LinearLayout shareLayout;
    private TextView startLiveButton;
    private EasyClearEditText titleInput;
    private TextView locationTip;
    private TextView observeRulesText;
    private TextView contactServerText;
    private RelativeLayout notifyMessageLayout;
    private RelativeLayout coverLayout;
    private ImageView videoCoverImage;
    private View videoCoverView;
    private RelativeLayout changeCoverLayout;
    private RecycleImageView coverImage;
    private ImageView recordBackground;
    private LinearLayout gameSelectLayout;
    private TextView gameSelectText;
    private RecycleImageView gameSelectIcon;
    private RecycleImageView beautyTips;
    private TextView liveModeTips;
    private LinearLayout beautyLayout;
    private LinearLayout liveModeLayout;
    private RecycleImageView beautyIcon;
    private RecycleImageView liveModeRedDot;
    private RelativeLayout beautyLiveModeLayout;
    private RecycleImageView businessEnterButton;
    private View businessTip;
    private TextView productCount;
    private ViewStub freshmanTipsStub;
    private TextView locationView;

    // layoutView结束

    private String locationCity;
    /**
     * The root layout whose global layout callbacks drive keyboard detection; the listener is
     * added in initViews and removed in onDestroyView.
     */
    private RelativeLayout rootLayout;
    /**
     * True only after onGetUserLiveContext reports result 0 with positive sid and ssid. While
     * false, the share toggles show a not-bound toast and startLiveRunnable drops every share.
     */
    private boolean shareParamLoaded;
    /**
     * First set from the live context reply and used for share links; onAuthResult overwrites it
     * with the channel sid from a successful auth.
     */
    private long channelSid;
    private long shareTimestamp;
    private String programId;
    private String anchorNickName;
    private UserInfo anchorUserInfo;
    /**
     * Reported in onStartLiveClick; the button text for the selected mode is kept separately in
     * openModeText.
     */
    private int openMode;
    private String openModeText;
    /**
     * 是否显示直播模式
     */
    private boolean liveModeSupported = false;
    /**
     * photoUrl is the remote cover address, from arguments, the cover cache or an upload reply.
     * photoLocalPath is a picked local file that this class deletes when it is replaced and in
     * onDestroy.
     */
    private String photoUrl;
    private String photoLocalPath;
    /**
     * Updated only by onOrientationChanged. In landscape, keyboard-driven relayout is skipped and
     * record mode cannot be toggled.
     */
    private boolean landscape;
    private String titleText;
    /**
     * Created in initData with the hosting LiveBaseActivity; requestAnchorAuth sends the auth
     * request through it and onDestroy releases it.
     */
    private PreviewPresenter previewPresenter;
    /**
     * Location sent with preview and auth requests. status is 1 after applyLocation, 0 after a
     * successful cache refresh, 3 when the cache is empty and 4 when the cache read throws;
     * requestAnchorAuth and onStart reload from the cache whenever it is 0.
     */
    private LocationInfo locationInfo = new LocationInfo();
    /**
     * Id of the fresh location request made in initData; onReceiveLocation ignores replies that
     * carry any other id.
     */
    private long locationTaskId;

    /**
     * 可否切换摄像头
     */
    private boolean cameraSwitchAllowed = true;

    /**
     * 可否打开直播设置
     */
    private boolean liveSettingAllowed = true;

    /**
     * 用于取消预告的值
     */
    private long previewId = -1L;

    /**
     * 主播简单认证结果
     */
    private long anchorAuthResult = 0L;

    /**
     * 美颜动画背景
     */
    private View beautyFilterBackground;

    /**
     * Posted one second after the view is created so the camera behavior has time to start before
     * permission is checked; onPause removes it.
     */
    private Runnable refreshCameraRunnable = new Runnable() {
        @Override
        public void run() {
            checkCameraAuth();
        }
    };

    /**
     * Hides the freshman tips again; showFreshmanTips reposts it on every call, so the tips stay
     * up for five seconds after the latest showing.
     */
    private Runnable hideFreshmanTipsRunnable = new Runnable() {
        @Override
        public void run() {
            if(freshmanTipsStub != null){
                freshmanTipsStub.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Feeds battery level and charging state into MobileLiveCore. Battery-changed is a sticky
     * broadcast, so the last known value is delivered as soon as registerBatteryReceiver runs in
     * onCreateView; onDestroyView unregisters it.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                ((MobileLiveCore) CoreServiceLocator.getCore(MobileLiveCore.class)).
                        setBatteryLevel(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
            }
            // Statuses other than charging, discharging and not-charging leave the stored charging
            // state as it was.
            final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            // Charging maps to 1; discharging and not-charging both map to 0.
            switch (status) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    ((MobileLiveCore) CoreServiceLocator.getCore(MobileLiveCore.class)).
                            setChargingState(1);
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    ((MobileLiveCore) CoreServiceLocator.getCore(MobileLiveCore.class)).
                            setChargingState(0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Initialised from the KEY_FRONT_CAMERA preference in initData and flipped by
     * onCameraSwitchClick, which writes it back to that preference and to the activity intent.
     */
    private boolean frontCamera = true;
    /**
     * 微信分享模块
     */
    private boolean wechatShare = false;
    /**
     * 从微信分享中返回
     */
    private boolean returnFromWechat = false;
    /**
     * 首次打开相机权限
     */
    boolean cameraAuthorized = false;
    /**
     * 新浪微博分享模块
     */
    private boolean sinaWeiboShare = false;
    /**
     * True from initData until the first weiboAuthResult. While true, a Weibo share without
     * authorization opens ShareHelper's auth dialog instead of sharing directly.
     */
    private boolean weiboAuthPending = false;
    /**
     * 业务权限
     */
    private boolean businessPermission = false;

    /**
     * 立即开播
     */
    private final Runnable startLiveRunnable = new Runnable() {
        @Override
        public void run() {
            // Both gates return before the button changes, so a network or camera failure leaves
            // the start button clickable with its old text.
            if (!checkNetToast()) {
                return;
            }
            if (!checkCameraAuth()) {
                ((StatisticCore) CoreManager.getCore(StatisticCore.class)).reportEvent(CoreManager.getAuthCore().getUserId(), "51301", "0018");
                return;
            }
            // The button stays disabled until updateStartLiveButtonText runs, either from
            // hideCountdown after a failed auth or from onAuthResult after a successful one.
            startLiveButton.setText("准备中...");
            startLiveButton.setClickable(false);
            sinaWeiboShare = SharedPrefHelper.getInstance().getBoolean(PREF_KEY_SHARE_WEIBO, false);
            int weChatShare = SharedPrefHelper.getInstance().getInt(PREF_KEY_SHARE_WECHAT, 0);
            // WeChat sharing counts only on a device that supports it and with a stored target of
            // 1 or 2; for example, stored 2 on a supported device gives wechatShare true with the
            // friend target, and stored 0 gives false.
            if ((DeviceUtils.isShareSupported(getContext())) && (weChatShare == 1 || weChatShare == 2)) {
                wechatShare = true;
            } else {
                wechatShare = false;
            }
            returnFromWechat = false;

            LogUtil.info("MobileLivePreview", " startLiveWithShare SinaWeiboShare=" + sinaWeiboShare + " WechatShare=" + wechatShare + " mGetShareParam=" + shareParamLoaded + " weChatShare=" + weChatShare);
            // Without the live context there is no channel to link to, so every share is dropped
            // and the flow falls through to an immediate submit.
            if (!shareParamLoaded) {
                sinaWeiboShare = false;
                wechatShare = false;
            }
            ((MobileLiveCore) CoreServiceLocator.getCore(MobileLiveCore.class)).setShareResult(false);
            // When any share is selected, submission is not done here. weiboAuthResult and
            // wechatShareResult each call showCountdown and submitPreview, and weiboAuthResult
            // skips that when WeChat is also selected, so the WeChat return drives a single
            // submission.
            if (sinaWeiboShare || wechatShare) {
                ShareApi api = CoreApiManager.getInstance().getApi(ShareApi.class);
                if (sinaWeiboShare && SharedPrefHelper.getInstance().getBoolean(PREF_KEY_SHARE_WEIBO, false)) {
                    if (api != null) {
                        boolean isAuth = CoreApiManager.getInstance().getApi(ShareApi.class).isAuthorize(getContext(), api.getSinaWeiboName());
                        // An already authorized account shares directly and then calls
                        // weiboAuthResult(0) itself, the same path the auth dialog's callback
                        // takes.
                        if (isAuth) {
                            ShareHelper.shareToWeibo(getContext(), channelSid, channelSid, shareTimestamp, titleInput.getText().toString(), photoUrl, programId, anchorUserInfo);
                            weiboAuthResult(0);
                        } else if (weiboAuthPending) {
                            LogUtil.info(this, "show sina weibo share auth pop windows..");
                            ShareHelper.showWeiboAuthDialog(getContext(), channelSid, channelSid, shareTimestamp, titleInput.getText().toString(), photoUrl, programId, anchorUserInfo, MobileLivePreview.this);
                        }
                    } else {
                        LogUtil.error("share", "shareapi is null");
                        if (weiboAuthPending) {
                            LogUtil.info("MobileLivePreview", "show sina weibo share auth pop windows..");
                            ShareHelper.showWeiboAuthDialog(getContext(), channelSid, channelSid, shareTimestamp, titleInput.getText().toString(), photoUrl, programId, anchorUserInfo, MobileLivePreview.this);
                        }
                    }
                }
                // returnFromWechat marks that the app is waiting to come back from WeChat;
                // onResume uses it to schedule wechatShareReturnRunnable.
                if (wechatShare) {
                    if (weChatShare == 1) {
                        ShareHelper.shareToWechat(getContext(), channelSid, channelSid, shareTimestamp, titleInput.getText().toString(), photoUrl, programId, anchorUserInfo, SharePlatform.WechatMoments, MobileLivePreview.this);
                    } else if (weChatShare == 2) {
                        ShareHelper.shareToWechat(getContext(), channelSid, channelSid, shareTimestamp, titleInput.getText().toString(), photoUrl, programId, anchorUserInfo, SharePlatform.Wechat, MobileLivePreview.this);
                    }
                    returnFromWechat = true;
                }
            } else {
                // No share selected: show the countdown page and start cover upload and auth at
                // once.
                showCountdown();
                submitPreview();
            }
        }
    };
    /**
     * Scheduled by onResume 1200 ms after the app returns; if WeChat sharing is still pending and
     * the activity is in the foreground, the return is handled as a successful share.
     */
    private Runnable wechatShareReturnRunnable = new Runnable() {
        @Override
        public void run() {
            boolean wechatShareReturn = wechatShare && returnFromWechat && LiveBaseActivity.isForeground();
            LogUtil.info("MobileLivePreview", " WechatShare=" + wechatShare + " mReturnFromShareWechat=" + returnFromWechat + " isForeground=" + LiveBaseActivity.isForeground());
            if (wechatShareReturn) {
                LogUtil.info("MobileLivePreview", " onResume  handlerWeChatShare");
                wechatShareResult(Activity.RESULT_OK);
            }
        }
    };

    private TextWatcher titleTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The length filter lets a 19th character reach this point. The character just before
            // the cursor is removed: typing at the end of an 18-character title gives selection
            // 19..19, so delete(18, 19) removes only the new character. Any exception from odd
            // selection values is logged and the text is left as it was.
            if (s.toString().length() > MAX_TITLE_LENGTH) {
                toast("最多输入18字限制", Toast.LENGTH_SHORT);
                try {
                    s.delete(titleInput.getSelectionStart() - 1, titleInput.getSelectionEnd());
                    titleInput.setTextKeepState(s);
                } catch (Exception e) {
                    LogUtil.error(this, e);
                }
            }
            // Runs after every edit, so while a preview title is locked (titleEditable false) each
            // change is reverted by resetTitleRunnable.
            checkTitleEditable();
        }
    };

    /**
     * Shows a toast that the preview title cannot be changed and puts back originalTitle, which
     * onAnchorQueryPredict stores when a preview exists.
     */
    private final Runnable resetTitleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Toast.makeText(getActivity().getApplicationContext(),
                        "预告标题不可修改", Toast.LENGTH_LONG).show();
                if (titleInput != null && !originalTitle.equals(titleInput.getText().toString())) {
                    titleInput.setText(originalTitle);
                }
            } catch (Exception e) {
                LogUtil.error(this, e);
            }
        }
    };

    /**
     * titleEditable becomes false when the anchor confirms the preview dialog and true again when
     * the preview is abandoned; originalTitle holds the preview title to restore. titleSelectAll
     * is set when the input's smart icon is clicked.
     */
    private boolean titleEditable = true;
    private String originalTitle = null;
    private boolean titleSelectAll = false;

    /**
     * Mirrors PREF_KEY_SHARE_LOCATION; it is turned off automatically when location is on but no
     * city is known.
     */
    private boolean locationEnabled = true;

    /**
     * 软键盘是否已经弹出
     */
    private boolean keyboardShown = false;

    /**
     * Keyboard detection. For example, a root view 1920 px tall with a visible frame 1100 px tall
     * gives a difference of 820, above 100, so the keyboard counts as shown; a difference of 0 to
     * 100 counts as hidden. Both branches set the same hint colour and differ in cursor visibility
     * and bottom layout.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            // r will be populated with the coordinates of your view that area still visible.
            rootLayout.getWindowVisibleDisplayFrame(r);

            int screenHeight = r.height();

            int heightDiff = rootLayout.getRootView().getHeight() - screenHeight;
            if (heightDiff > KEYBOARD_HEIGHT_THRESHOLD) { // if more than 100 pixels, its probably a keyboard...
                titleInput.setHintTextColor(getResources().getColor(R.color.social_color_9_transparent_50));
                titleInput.setCursorVisible(true);

                try {
                    // keyboardShown ensures updateBottomLayout runs only on open/close
                    // transitions, not on every layout pass; in landscape the bottom layout is
                    // left alone.
                    if (!landscape && !keyboardShown) {
                        keyboardShown = true;
                        updateBottomLayout(true);
                    }
                } catch (Exception e) {
                    LogUtil.error(this, e);
                }
            } else {
                titleInput.setHintTextColor(getResources()
                        .getColor(R.color.social_color_9_transparent_50));
                titleInput.setCursorVisible(false);

                try {
                    if (!landscape && keyboardShown) {
                        keyboardShown = false;
                        updateBottomLayout(false);
                    }
                } catch (Exception e) {
                    LogUtil.error(this, e);
                }
            }
        }
    };

    /**
     * Returns the template's controller only when it is a PreviewControl, else null; showCountdown
     * and hideCountdown do nothing when it is null.
     */
    private PreviewControl getPreviewControl() {
        PreviewControl previewControl;
        if ((getTemplate() != null) && (getTemplate().getController() != null) && (getTemplate().getController() instanceof PreviewControl)) {
            previewControl = (PreviewControl) getTemplate().getController();
        } else {
            LogUtil.info("MobileLivePreview", "getPreviewControlIfExist return null");
            previewControl = null;
        }
        return previewControl;
    }

    /**
     * With the keyboard up, the start button moves to an 8 dp bottom margin, and it and the share
     * row are hidden and re-shown on the next message loop so they reappear at the new position;
     * the notify message is hidden. With the keyboard down, the margin returns to 110 dp and the
     * notify message is shown after a post.
     */
    private void updateBottomLayout(boolean keyboardShown) {
        if (keyboardShown) {
            shareLayout.setVisibility(View.GONE);
            startLiveButton.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) startLiveButton.getLayoutParams();
            params.bottomMargin = (int) DensityUtils.dpToPx(8F, getContext());
            startLiveButton.setLayoutParams(params);

            startLiveButton.post(new Runnable() {
                @Override
                public void run() {
                    shareLayout.setVisibility(View.VISIBLE);
                    startLiveButton.setVisibility(View.VISIBLE);
                }
            });

            notifyMessageLayout.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) startLiveButton.getLayoutParams();
            params.bottomMargin = (int) DensityUtils.dpToPx(110F, getContext());
            startLiveButton.setLayoutParams(params);

            notifyMessageLayout.post(new Runnable() {
                @Override
                public void run() {
                    notifyMessageLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Once camera authorization has been seen it is cached and CameraBehavior is not asked again.
     * Until then, every call queries the behavior and, on failure, shows a single-button dialog
     * with an empty OK handler, so refreshCameraRunnable and startLiveRunnable can each show it.
     */
    private boolean checkCameraAuth() {
        if (!cameraAuthorized) {
            if (getTemplate() != null) {
                CameraBehavior cameraBehavior = (CameraBehavior) getTemplate().getComponent(CameraBehavior.class);
                if (cameraBehavior != null) {
                    cameraAuthorized = cameraBehavior.getCameraAuth();
                }
            }
            if (!cameraAuthorized) {
                String cameraFail = getString(R.string.mobile_live_camera_open_fail);

                getLinkDialogManager().showSingleOkDialog(cameraFail, true, new DialogLinkManager.OkDialogListener() {
                    @Override
                    public void onOk() {

                    }
                });
            }
        }
        LogUtil.info("MobileLivePreview", "dev auth " + cameraAuthorized);
        return cameraAuthorized;
    }

    /**
     * Attaches an empty arguments Bundle so later reads of getArguments get a bundle rather than
     * null.
     */
    public static MobileLivePreview newInstance() {
        MobileLivePreview newPreview = new MobileLivePreview();
        newPreview.setArguments(new Bundle());
        return newPreview;
    }

    /**
     * Order matters: views first, then initData (which resets state and may prefill the title),
     * then restoreArguments, then the cover cache, receivers, requests and the screen-capture
     * reset.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_mobilelive_preview, container, false);
        initViews();
        initData();
        // Running after initData lets a saved or intent-supplied title replace the preset title
        // that initData may have written.
        restoreArguments(savedInstanceState);
        setWechatShareIcons(0);
        setWeiboIcon(false);

        ((MediaLiveCore) CoreManager.getMediaCore()).setLiveType(LiveConfig.Type.SINGLE);

        // Runs after restoreArguments, so a cover URL still inside the cache lifetime replaces any
        // photoUrl that was just restored.
        loadCoverFromCache();
        registerBatteryReceiver();
        requestInitialData();
        initScreenCaptureView();

        getHandler().postDelayed(refreshCameraRunnable, 1000);

        showBeautyTipsIfNeeded();

        showLiveModeRedDot();

        return rootView;
    }

    /**
     * On the first visit the beauty animation runs after three seconds unless record mode was
     * entered meanwhile. On later visits the beauty entry shows at once and the live mode entry
     * shows only when double-device mode is enabled.
     */
    private void showBeautyTipsIfNeeded() {
        if (!SharedPrefHelper.getInstance().getBoolean(PREF_KEY_BEAUTY_MODE_TIPS_SHOWN, false)) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!isRecording()){
                        showBeautyTipsAnimation();
                    }
                }
            }, 3000);
        } else {
            beautyLayout.setVisibility(View.VISIBLE);
            //是否显示直播模式
            liveModeLayout.setVisibility(liveModeSupported ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The record-mode setting button appears only on Android 5.0+ with the screen capture switch
     * on, and the capture tips are shown once per install. On every entry record and capture modes
     * are switched off so the preview always starts in camera mode.
     */
    private void initScreenCaptureView() {
        LogUtil.info(TAG, "initScreenCaptureView()");
        if (Build.VERSION.SDK_INT >= 21 && ScreenCaptureSupport.isScreenCapSwitchOn()) {
            LogUtil.info(TAG, "ScreenCapSwitch : TRUE");
            liveSettingButton.setVisibility(View.VISIBLE);
            CaptureConfig.loadConfig();

            if (!SharedPrefHelper.getInstance().getBoolean("mobile_preview_has_show_capture_freshman_tips", false)) {
                showFreshmanTips(false);
                SharedPrefHelper.getInstance().putBoolean("mobile_preview_has_show_capture_freshman_tips", true);
            }
        }
        // 进入时恢复普通模式
        LiveRecordManager.setScreenCaptureEnabled(false);
        LiveRecordManager.setRecordModeEnabled(false);
        setRecordMode(false);

    }

    private boolean isHostChannelEmpty() {
        if (HostStore.INSTANCE.getState() == null || HostStore.INSTANCE.getState().getHostInfo() == null) {
            return false;
        }
        if (HostStore.INSTANCE.getState() != null && ((HostChannelInfo) ChannelInfoHolder.channelInfoStore.getValue()).getAnchorList().size() == 0) {
            return true;
        }
        return ((HostChannelInfo) ChannelInfoHolder.channelInfoStore.getValue()).containsAnchor(HostStore.INSTANCE.getState().getHostInfo().channelId);
    }

    /**
     * The business permission query is answered by onReceiveBusinessPermission, which shows the
     * business entry on result 1.
     */
    private void requestInitialData() {
        ((StatisticCore) CoreServiceLocator.getCore(StatisticCore.class)).reportEvent(
                ((IAuthCore) CoreServiceLocator.getCore(IAuthCore.class)).getUserId(),
                "51301", "0001");
        ((MobileLiveCore) CoreServiceLocator.getCore(MobileLiveCore.class)).initLiveState();
        ((BusinessCore) CoreManager.getCore(BusinessCore.class)).queryBusinessPermission(CoreManager.getAuthCore().getUserId(), false);
    }

    /**
     * Saved state wins; on a first creation the activity intent extras supply the cover paths and
     * title. A remote cover URL hides the take-cover prompt and loads that image.
     */
    private void restoreArguments(Bundle bundle) {
        if (bundle == null) {
            bundle = getActivity().getIntent().getExtras();
        }
        if (bundle != null) {
            photoLocalPath = bundle.getString(KEY_TAKE_PIC_LOCAL_PATH);
            photoUrl = bundle.getString(KEY_TAKE_PIC_WEB_PATH);
            titleText = bundle.getString(KEY_MOBILE_LIVE_TITLE);

            LogUtil.info(TAG, " mPhotoLocalUrl=" + photoLocalPath + " mPhotoUrl" + photoUrl);

            if (!StringUtils.isEmpty(photoUrl)) {
                videoCoverImage.setVisibility(View.GONE);
                changeCoverLayout.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(photoUrl, coverImage,
                        ImageOptions.getDefault(), com.garvato.liveapi.R.drawable.default_live_drawable);
            }
            if (!StringUtils.isEmpty(titleText)) {
                titleInput.setText(titleText);
            }
        }
    }

    /**
     * Resets per-visit state: media mode, camera facing, live state, location, nickname, preview
     * and share flags, presenter, screen mode and open mode.
     */
    private void initData() {
        ((MediaCore) CoreManager.getCore(MediaCore.class)).setMediaMode(MediaModeConfig.getDefaultMode());
        frontCamera = SharedPrefHelper.getInstance().getBoolean(MobileLivePrefKeys.KEY_FRONT_CAMERA, true);

        ((MobileLiveCore) CoreServiceLocator.getCore(MobileLiveCore.class)).resetLiveState();

        if (locationInfo == null) {
            locationInfo = new LocationInfo();
            locationInfo.address = getString(R.string.mobile_live_local_default);
        }
        // A preset title is written into the input and fully selected, so the first keystroke
        // replaces it.
        if (MobileLiveTitleStore.presetTitle != null) {
            titleInput.setText(MobileLiveTitleStore.presetTitle);
            titleInput.setSelectAll(true);
        }

        // A fresh location fix is requested on a background executor with a delay argument of 50,
        // and the reply arrives in onReceiveLocation matched by locationTaskId. Meanwhile the
        // persisted cached location is applied right away so the city can show before the fix
        // arrives.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                locationTaskId = LocationTaskManager.getInstance().requestLocationTask();
                LogUtil.info("MobileLivePreview", " getRealRecentLocation mGetLSBTaskId =" + locationTaskId);
                CoreApiManager.getInstance().getApi(LocationApi.class).getRealRecentLocation(locationTaskId, 0);
            }
        }, 50);

        final LocationData locationData = CoreApiManager.getInstance().getApi(LocationApi.class).getPersistCacheLocation();
        applyLocation(locationData);

        anchorUserInfo = ((UserCore) CoreServiceLocator.getCore(UserCore.class)).getUserInfo();
        // A non-empty reserve1 is used as the display name in preference to nickName. With no
        // usable user info, a request is sent and onRequestDetailUserInfo fills both fields later.
        if (anchorUserInfo != null && anchorUserInfo.nickName != null && anchorUserInfo.nickName.length() > 0) {
            anchorNickName = TextUtils.isEmpty(anchorUserInfo.reserve1) ? anchorUserInfo.nickName : anchorUserInfo.reserve1;
        } else {
            ((UserCore) CoreServiceLocator.getCore(UserCore.class)).requestUserInfo(CoreManager.getAuthCore().getUserId(), false);
        }
        ((MobileLiveCore) CoreServiceLocator.getCore(MobileLiveCore.class)).setTitleEditable(titleEditable);

        // weiboAuthPending starts true so the first unauthorized Weibo share shows the auth
        // dialog; share params stay unloaded until onGetUserLiveContext succeeds.
        previewId = -1;
        weiboAuthPending = true;
        returnFromWechat = false;
        shareParamLoaded = false;
        previewPresenter = new PreviewPresenterImpl((LiveBaseActivity) getActivity());
        previewPresenter.setView(this);

        LiveScreenApi liveScreenApi = (LiveScreenApi) CoreManager.getCore(LiveScreenApi.class);
        if (liveScreenApi != null) {
            liveScreenApi.setScreenMode(3);
        }

        openMode = OPEN_MODE_3;

        // Must be set here, before onViewCreated, because adjustBeautyLayout and
        // showLiveModeRedDot read it to decide whether the live mode entry exists.
        liveModeSupported = DoubleDeviceCore.isDoubleDeviceEnabled();

        if (CoreManager.getCore(StatisticCore.class)!=null&&CoreManager.getCore(IAuthCore.class)!=null){
            ((StatisticCore) CoreManager.getCore(StatisticCore.class)).reportEvent(
                    ((IAuthCore) CoreManager.getCore(IAuthCore.class)).getUserId(),
                    "51301", "0031");
        }
    }

    /**
     * Binds views and listeners. It also reads the location preference and calls
     * updateLocationView with a three-second tip, which can turn location off when no city is
     * known yet.
     */
    private void initViews() {
        quitButton = rootView.findViewById(R.id.quit_btn);
        cameraSwitchButton = rootView.findViewById(R.id.camera_switch);
        screenSwitchButton = rootView.findViewById(R.id.screen_switch);
        liveSettingButton = rootView.findViewById(R.id.live_setting);
        coverAndTitleLayout = rootView.findViewById(R.id.layout_cover_and_title);
        shareLayout = rootView.findViewById(R.id.share_layout);
        startLiveButton = rootView.findViewById(R.id.start_live);
        titleInput = rootView.findViewById(R.id.title_input);
        titleInput.setSmartIconClickListener(new EasyClearEditText.SmartIconClickListener() {
            @Override
            public void onSmartIconClick(int iconType, EasyClearEditText softEditText) {
                titleSelectAll = true;
            }
        });

        gameSelectLayout = rootView.findViewById(R.id.layout_game_select);
        gameSelectText = rootView.findViewById(R.id.text_game_select);
        gameSelectIcon = rootView.findViewById(R.id.img_game_select_icon);
        locationTip = rootView.findViewById(R.id.preview_location_tip);
        sinaWeiboShareIcon = rootView.findViewById(R.id.share_sinaweibo);
        wechatZoneShareIcon = rootView.findViewById(R.id.share_wechat_zone);
        wechatFriendShareIcon = rootView.findViewById(R.id.share_wechat_friend);
        locationView = rootView.findViewById(R.id.mobilelive_location);
        locationView.setOnClickListener(this);
        coverLayout = rootView.findViewById(R.id.layout_cover);
        coverImage = rootView.findViewById(R.id.iv_cover);
        videoCoverImage = rootView.findViewById(R.id.video_cover_image);
        videoCoverView = rootView.findViewById(R.id.video_cover);
        changeCoverLayout = rootView.findViewById(R.id.video_change_cover);
        beautyTips = rootView.findViewById(R.id.beauty_tips);
        liveModeTips = rootView.findViewById(R.id.live_mode_tips);
        beautyIcon = rootView.findViewById(R.id.icon_beauty);
        liveModeRedDot = rootView.findViewById(R.id.iv_live_mode_reddot);
        beautyLayout = rootView.findViewById(R.id.beauty_layout);
        beautyLiveModeLayout = rootView.findViewById(R.id.beauty_live_mode_layout);
        liveModeLayout = rootView.findViewById(R.id.live_mode_layout);
        beautyLayout.setOnClickListener(this);
        liveModeLayout.setOnClickListener(this);
        businessEnterButton = rootView.findViewById(R.id.business_enter);
        businessTip = rootView.findViewById(R.id.preview_business_tip);
        productCount = rootView.findViewById(R.id.count_of_product);

        videoCoverImage.setOnClickListener(this);
        coverLayout.setOnClickListener(this);
        sinaWeiboShareIcon.setOnClickListener(this);
        wechatZoneShareIcon.setOnClickListener(this);
        wechatFriendShareIcon.setOnClickListener(this);
        // Both WeChat icons are hidden on devices without share support; startLiveRunnable and
        // onGetUserLiveContext make the same check.
        if (!DeviceUtils.isShareSupported(getContext())) {
            wechatZoneShareIcon.setVisibility(View.GONE);
            wechatFriendShareIcon.setVisibility(View.GONE);
        }
        locationView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Centers the location tip over the location label shifted left by 22 dp; for left
                // 100 and right 300 px the center is 200 px, so the tip starts at 200 minus 22 dp
                // in pixels.
                float x = (right + left) / 2 - DensityUtils.dpToPx(22F, getContext());
                locationTip.setX(x);
            }
        });

        rootLayout = rootView.findViewById(R.id.rl_root_view);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        recordBackground = rootView.findViewById(R.id.img_record_bg);

        observeRulesText = rootView.findViewById(R.id.tv_mobile_live_agree_observe_rules);
        contactServerText = rootView.findViewById(R.id.tv_mobile_live_contact_server_center);
        notifyMessageLayout = rootView.findViewById(R.id.tv_mobile_live_notify_message_ly);

        observeRulesText.setText(ShareHelper.buildObserveRulesText(getActivity()));
        observeRulesText.setOnClickListener(this);
        contactServerText.setOnClickListener(this);

        quitButton.setOnClickListener(this);
        cameraSwitchButton.setOnClickListener(this);
        screenSwitchButton.setOnClickListener(this);
        liveSettingButton.setOnClickListener(this);
        gameSelectLayout.setOnClickListener(this);
        startLiveButton.setOnClickListener(this);
        businessEnterButton.setOnClickListener(this);

        titleInput.addTextChangedListener(titleTextWatcher);
        // One more than the limit so titleTextWatcher sees the overflow and can show its toast.
        titleInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(MAX_TITLE_LENGTH + 1)});
        // A tap re-checks whether the title is locked, and in portrait shows the cursor with a
        // lighter hint colour.
        titleInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.info(TAG, "mTitleInputText.setOnClickListener");
                checkTitleEditable();
                if (!landscape) {
                    titleInput.setHintTextColor(getResources().getColor(R.color.common_color_11_transparent_40));
                    titleInput.setCursorVisible(true);
                }
            }
        });
        titleInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disable user touch on title input until the anchor auth passes.
                return !isAuthPassed();
            }
        });
        // The keyboard is hidden on any editor action, but the event is consumed only for an Enter
        // key event, so IME actions without a key event still go to the default handling.
        titleInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtil.info(TAG, " mTitleInputText onEditorAction...");
                KeyboardUtils.hideKeyboard(getActivity());
                return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            }
        });

        // The business entry, tip and product count stay hidden until onReceiveBusinessPermission
        // reports result 1.
        businessEnterButton.setVisibility(View.GONE);
        businessTip.setVisibility(View.INVISIBLE);
        productCount.setVisibility(View.GONE);
        businessPermission = false;

        businessEnterButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Centers the business tip over the business button and nudges it 2 dp right:
                // center (left + right) / 2 minus half the tip's measured width plus 2 dp.
                float x = (right + left) / 2 - businessTip.getMeasuredWidth() / 2 + DensityUtils.dpToPx(2F, getContext());
                businessTip.setX(x);
            }
        });
        locationEnabled = SharedPrefHelper.getInstance().getBoolean(PREF_KEY_SHARE_LOCATION, true);
        updateLocationView(false, 3);

        beautyFilterBackground = rootView.findViewById(R.id.beauty_filter_anim_background);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adjustBeautyLayout();
    }

    /**
     * With live mode supported, the beauty tip aligns with the left/start edge of the shared
     * beauty/live-mode row (ALIGN_START only exists from API 17). Otherwise the live mode entry is
     * removed and the beauty entry and its tip are centered.
     */
    private void adjustBeautyLayout() {
        if (liveModeSupported) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) beautyTips.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_LEFT, R.id.beauty_live_mode_layout);
            if (Build.VERSION.SDK_INT >= 17) {
                params.addRule(RelativeLayout.ALIGN_START, R.id.beauty_live_mode_layout);
            }
            beautyTips.setLayoutParams(params);
        } else {
            liveModeLayout.setVisibility(View.GONE);
            beautyLiveModeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) beautyTips.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            beautyTips.setLayoutParams(params);
        }
    }

    /**
     * Without live mode support both the dot and the entry are hidden. Once the beauty tips have
     * been shown, the dot appears until the live mode entry is clicked, and the live mode tip is
     * tried one second later unless record mode is on.
     */
    private void showLiveModeRedDot(){
        if(!liveModeSupported){
            liveModeRedDot.setVisibility(View.GONE);
            liveModeLayout.setVisibility(View.GONE);
        }else if(SharedPrefHelper.getInstance().getBoolean(PREF_KEY_BEAUTY_MODE_TIPS_SHOWN, false)){
            boolean hasShownRedDot = SharedPrefHelper.getInstance().getBoolean(PREF_KEY_LIVE_MODE_REDDOT_SHOWN, false);
            liveModeRedDot.setVisibility(hasShownRedDot ? View.GONE : View.VISIBLE);
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!isRecording()){
                        showLiveModeTips();
                    }
                }
            },1000);
        }
    }

    /**
     * One-time tip: the flag is saved before animating, so leaving mid-animation does not replay
     * it. The tip fades in, stays one second, fades out and is made invisible.
     */
    private void showLiveModeTips() {
        boolean hasShownTips = SharedPrefHelper.getInstance().getBoolean(PREF_KEY_LIVE_MODE_TIPS_SHOWN, false);
        if(!hasShownTips){
            SharedPrefHelper.getInstance().putBoolean(PREF_KEY_LIVE_MODE_TIPS_SHOWN, true);

            final TipAnimation tipsFadeIn = new FadeInAnimation(liveModeTips);
            final TipAnimation tipsFadeOut = new FadeOutAnimation(liveModeTips);
            final AnimEndListener tipsFadeOutEnd = new AnimEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    liveModeTips.setVisibility(View.INVISIBLE);
                }
            };
            final AnimEndListener tipsFadeInEnd = new AnimEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tipsFadeOut.withEndListener(tipsFadeOutEnd).start();
                        }
                    }, 1000);
                }
            };
            updateLiveModeTipsText();
            liveModeTips.setVisibility(View.VISIBLE);
            tipsFadeIn.withEndListener(tipsFadeInEnd).start();
        }
    }

    /**
     * Picks the coloured tip text by whether double-device mode is active; Html.fromHtml renders
     * the font colour tags.
     */
    private void updateLiveModeTipsText() {
        String colorStr = DoubleDeviceCore.isDoubleDeviceMode() ? "<font color='#ffffff'>使用</font><font color='#ffdd00'>双手机</font><font color='#ffffff'>或</font><font color='#ffdd00'>外接设备</font><font color='#ffffff'>给直播加点料~</font>" :
                "<font color='#ffffff'>使用</font><font color='#ffdd00'>双手机</font><font color='#ffffff'>给直播加点料~</font>";
        liveModeTips.setText(Html.fromHtml(colorStr));
    }

    /**
     * The shown flag is saved first so the sequence plays once. Both entries slide in over 2000
     * ms; the live mode slide's end starts a 500 ms icon scale, then the tip fades in, stays one
     * second and fades out, and 100 ms later the red dot shows if live mode is supported and the
     * dot was never dismissed. Each step checks isRecording so entering record mode stops the
     * sequence.
     */
    private void showBeautyTipsAnimation() {
        SharedPrefHelper.getInstance().putBoolean(PREF_KEY_BEAUTY_MODE_TIPS_SHOWN, true);

        playBeautyFilterAnimation();

        final TipAnimation slideInBeautyButton = new SlideAnimation(beautyLayout);
        final TipAnimation slideInModeButton = new SlideAnimation(liveModeLayout);
        slideInBeautyButton.setDuration(2000);
        slideInModeButton.setDuration(2000);

        final TipAnimation beautyIconAnim = new ScaleInAnimation(beautyIcon);
        beautyIconAnim.setDuration(500);
        final TipAnimation tipsFadeIn = new FadeInAnimation(beautyTips);
        final TipAnimation tipsFadeOut = new FadeOutAnimation(beautyTips);
        final AnimEndListener tipsFadeOutEnd = new AnimEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                beautyTips.setVisibility(View.INVISIBLE);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean hasShownRedDot = SharedPrefHelper.getInstance().getBoolean(PREF_KEY_LIVE_MODE_REDDOT_SHOWN, false);
                        liveModeRedDot.setVisibility(isRecording() || hasShownRedDot ? View.GONE : liveModeSupported ? View.VISIBLE : View.GONE);
                    }
                }, 100);

            }
        };
        final AnimEndListener tipsFadeInEnd = new AnimEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tipsFadeOut.withEndListener(tipsFadeOutEnd).start();
                    }
                }, 1000);
            }
        };
        final AnimEndListener beautyIconEnd = new AnimEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(!isRecording()) {
                    beautyTips.setVisibility(View.VISIBLE);
                    tipsFadeIn.withEndListener(tipsFadeInEnd).start();
                }
            }
        };
        final AnimEndListener slideInModeEnd = new AnimEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(!isRecording()) {
                    beautyIconAnim.withEndListener(beautyIconEnd).start();
                }
            }
        };
        // Only the live mode slide carries the end listener that continues the sequence; the
        // beauty slide runs without one.
        slideInBeautyButton.withEndListener(null).start();
        slideInModeButton.withEndListener(slideInModeEnd).start();
        beautyLayout.setVisibility(View.VISIBLE);
        liveModeLayout.setVisibility(liveModeSupported ? View.VISIBLE : View.GONE);
    }

    /**
     * The stub is inflated on first use only. isScreenCapture chooses fixed texts for leaving
     * record mode or the resource texts for entering it.
     */
    private void showFreshmanTips(boolean isScreenCapture) {
        if (freshmanTipsStub == null) {
            freshmanTipsStub = (ViewStub) rootView.findViewById(R.id.vs_screen_capture_freshman_tips);
            freshmanTipsStub.inflate();
        }

        TextView tips1Text = (TextView)rootView.findViewById(R.id.tips1_text);
        TextView tips2Text = (TextView)rootView.findViewById(R.id.tips2_text);
        TextView tips3Text = (TextView)rootView.findViewById(R.id.tips3_text);
        if (isScreenCapture) {
            tips1Text.setText("点击返回");
            tips2Text.setText("摄像头");
            tips3Text.setText("直播");
        } else {
            tips1Text.setText(getResources().getString(R.string.screen_capture_freshman_tips1));
            tips2Text.setText(getResources().getString(R.string.screen_capture_freshman_tips2));
            tips3Text.setText(getResources().getString(R.string.screen_capture_freshman_tips3));
        }

        if(freshmanTipsStub.getVisibility() == View.GONE ||
                freshmanTipsStub.getVisibility() == View.INVISIBLE) {
            freshmanTipsStub.setVisibility(View.VISIBLE);
        }

        // Removing before posting restarts the five-second timer, so repeated calls keep the tips
        // up for five seconds after the last one.
        getHandler().removeCallbacks(hideFreshmanTipsRunnable);
        getHandler().postDelayed(hideFreshmanTipsRunnable, 5 * 1000);
    }

    /**
     * A null result shows a failure dialog; a non-zero result code only restores the screen. Both
     * restore by removing the countdown, showing this page again, re-enabling the start button and
     * resetting the double-device connection panel.
     */
    @Override
    public void onAuthResult(LiveAuthResult authResult) {
        LogUtil.info(TAG, "authResult=" + authResult);
        if (authResult == null) {
            getLinkDialogManager().showOkDialog("直播开启失败", "确定", true,true, new DialogLinkManager.OkDialogListener() {
                @Override
                public void onOk() {

                }
            });
            hideCountdown();
            resetConnectionPanel();
            return;
        }
        // On success the channel and program ids are kept for sharing and reporting, onAuthSuccess
        // confirms any preview, and the ids are put on the activity intent before onPrepareFinish
        // so the activity can read them.
        if (authResult.resultCode == 0) {
            channelSid = authResult.getChannelSid();
            programId = authResult.getProgramId();
            onAuthSuccess();

            Intent intent = getActivity().getIntent();
            intent.putExtra("program_id", authResult.getProgramId());
            intent.putExtra("channel_sid", authResult.getChannelSid());
            intent.putExtra("channel_ssid", 0);
            intent.putExtra("anchor_id", CoreManager.getAuthCore().getUserId());
            intent.putExtra("channel_type", authResult.getChannelType());
            ((MobileLiveChannelActivity) getActivity()).onPrepareFinish(true, authResult.getChannelSid(), 0L);
            // Keeps the soft keyboard hidden and lets the window resize for it once the live
            // starts.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            updateStartLiveButtonText();

            if (((MediaLiveCore) CoreManager.getMediaCore()).isAnchorAuthEnabled()) {
                ((StatisticCore) CoreServiceLocator.getCore(StatisticCore.class)).reportEvent(
                        ((IAuthCore) CoreServiceLocator.getCore(IAuthCore.class)).getUserId(),
                        "51315", "0001");
            }
        } else {
            hideCountdown();
            resetConnectionPanel();
        }
    }

    /**
     * Shows the selected open mode's text, or the default start label when it is blank, and
     * re-enables the button that startLiveRunnable disabled.
     */
    private void updateStartLiveButtonText() {
        if (StringUtils.isBlank(openModeText)) {
            startLiveButton.setText(R.string.mobile_live_begin_open_live);
        } else {
            startLiveButton.setText(openModeText);
        }
        startLiveButton.setClickable(true);
    }

    /**
     * Re-reads the location preference in case it changed elsewhere. When a WeChat share is
     * pending, the return check is scheduled 1200 ms later, after any earlier one is removed so
     * only one check runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.info(TAG, " onResume");
        locationEnabled = SharedPrefHelper.getInstance().getBoolean(PREF_KEY_SHARE_LOCATION, true);
        updateLocationIcon(locationEnabled);
        getHandler().removeCallbacks(wechatShareReturnRunnable);

        if (wechatShare && returnFromWechat) {
            getHandler().postDelayed(wechatShareReturnRunnable, 1200);
        }
        LogUtil.info(TAG, " onResume  WechatShare=" + wechatShare + " mReturnFromShareWechat=" + returnFromWechat);
    }

    /**
     * Cancels the pending camera check and WeChat return check so neither runs while the screen is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtil.info(TAG, "onPause");
        getHandler().removeCallbacks(refreshCameraRunnable);
        getHandler().removeCallbacks(wechatShareReturnRunnable);
    }

    /**
     * If the location still has status 0, it is refreshed from the cache before the preview
     * parameters, holding only location and the location switch, are passed to the core.
     */
    @Override
    public void onStart() {
        super.onStart();
        LogUtil.info(TAG, "onStart");
        if (locationInfo.status == 0) {
            updateLocationFromCache();
        }
        MobileLiveAuthRequest request = new MobileLiveAuthRequest(locationInfo, null, null, null)
                .withLocationEnabled(locationEnabled);
        ((MobileLiveSetup) CoreManager.getCore(MobileLiveCore.class)).setPreviewParams(request);
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.info(TAG, " onStop");
    }

    /**
     * Handles request 0 (result 1 submits the preview, result 2 shows a bind failure toast),
     * request 3 (picked cover) and request 4 (back from the goods page).
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        LogUtil.info(TAG, "requestCode=" + requestCode + " resultCode=" + resultCode);
        // A null data intent ends handling for every request code, including the business page
        // return.
        if (data == null) {
            LogUtil.info(TAG, "data = null");
            return;
        }
        if (requestCode == 0) {
            if (resultCode == 1) {
                submitPreview();
            } else if (resultCode == 2) {
                toast(getString(R.string.mobile_live_bind_fail));
            }
        }
        // Returning from the goods page started with request 4 sets the business state back to 1.
        if (requestCode == 4) {
            //回到客户端业务状态变为1.
            ((BusinessCore) CoreManager.getCore(BusinessCore.class)).setBusinessState(CoreManager.getAuthCore().getUserId(), 1);
        }
        if (requestCode == 3) {
            if (resultCode == 0 && data != null) {
                String localPath = data.getStringExtra(KEY_TAKE_PIC_LOCAL_PATH);
                LogUtil.info(TAG, "return photo path=" + localPath);
                if (!StringUtils.isEmpty(localPath)) {
                    videoCoverView.setVisibility(View.GONE);
                    changeCoverLayout.setVisibility(View.VISIBLE);
                    // A newly picked file different from the previous one deletes the previous
                    // local file, so at most one picked cover file is kept; the cover preview then
                    // loads the new file.
                    if (!localPath.equals(photoLocalPath)) {
                        if (!StringUtils.isEmpty(photoLocalPath)) {
                            FileUtils.deleteFile(photoLocalPath);
                        }
                        photoLocalPath = null;
                    }
                    photoLocalPath = localPath;
                    ImageLoader.getInstance().loadImageFile(localPath, coverImage,
                            ImageOptions.getDefault(), com.garvato.liveapi.R.drawable.default_live_drawable);
                }
            }
        }
    }

    /**
     * Saves both cover paths and, only when non-empty, the current title text; restoreArguments
     * reads the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_TAKE_PIC_LOCAL_PATH, photoLocalPath);
        outState.putString(KEY_TAKE_PIC_WEB_PATH, photoUrl);
        titleText = titleInput.getText().toString();
        if (!StringUtils.isEmpty(titleText)) {
            outState.putString(KEY_MOBILE_LIVE_TITLE, titleText);
        }
    }

    /**
     * Undoes what onCreateView set up: the battery receiver and the keyboard layout listener. The
     * listener removal method was renamed in API 16, hence the version split.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterBatteryReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        } else {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }
    }

    /**
     * Releases the presenter, cancels the debounce and tip timers and deletes the local cover
     * file, which this class owns.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (previewPresenter != null) {
            previewPresenter.release();
        }
        getHandler().removeCallbacks(cameraSwitchEnableRunnable);
        getHandler().removeCallbacks(liveSettingEnableRunnable);
        getHandler().removeCallbacks(hideFreshmanTipsRunnable);
        if (!StringUtils.isEmpty(photoLocalPath)) {
            FileUtils.deleteFile(photoLocalPath);
        }
        photoLocalPath = null;
        LogUtil.info(TAG, "onDestroy ");
    }

    /**
     * The location label toggles location, saves the choice and refreshes the label with a
     * five-second tip; every other id goes to its own handler.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.mobilelive_location) {
                locationEnabled = !locationEnabled;
                SharedPrefHelper.getInstance().putBoolean(PREF_KEY_SHARE_LOCATION, locationEnabled);
                updateLocationView(true, 5);
            } else {
                if (viewId == R.id.quit_btn) {
                    onQuitClick();
                } else if (viewId == R.id.camera_switch) {
                    onCameraSwitchClick();
                } else if (viewId == R.id.live_setting) {
                    onLiveSettingClick();
                } else if (viewId == R.id.screen_switch) {
                    onOrientationSwitchClick();
                } else if (viewId == R.id.start_live) {
                    onStartLiveClick();
                } else if (viewId == R.id.share_sinaweibo) {
                    onShareSinaClick();
                } else if (viewId == R.id.share_wechat_zone) {
                    onShareWechatZoneClick();
                } else if (viewId == R.id.share_wechat_friend) {
                    onShareWechatFriendClick();
                } else if (viewId == R.id.video_cover_image || viewId == R.id.layout_cover) {
                    onTakePhotoClick();
                } else if (viewId == R.id.business_enter) {
                    onBusinessEnterClick();
                } else if (viewId == R.id.tv_mobile_live_contact_server_center) {
                    MobileLiveFeedback.openFeedback(getActivity(), 2, 0);
                } else if (viewId == R.id.layout_game_select) {
                    onGameSelectClick();
                } else if(viewId == R.id.beauty_layout){
                    onBeautyEntranceClick();
                } else if(viewId == R.id.live_mode_layout){
                    onLiveModeClick();
                } else if (viewId == R.id.tv_mobile_live_agree_observe_rules){
                    onRulesClick();
                }
            }
        }
    }

    /**
     * Marks the red dot and the live mode tip as seen, hides the dot, and shows the live mode
     * dialog component only when it is not already added, which avoids adding the same fragment
     * twice.
     */
    private void onLiveModeClick() {
        boolean hasShownRedDot = SharedPrefHelper.getInstance().getBoolean(PREF_KEY_LIVE_MODE_REDDOT_SHOWN, false);
        if(!hasShownRedDot){
            SharedPrefHelper.getInstance().putBoolean(PREF_KEY_LIVE_MODE_REDDOT_SHOWN, true);
        }
        if(!SharedPrefHelper.getInstance().getBoolean(PREF_KEY_LIVE_MODE_TIPS_SHOWN, false)){
            SharedPrefHelper.getInstance().putBoolean(PREF_KEY_LIVE_MODE_TIPS_SHOWN, true);
        }
        //取消小红点
        if(liveModeRedDot.isShown()){
            liveModeRedDot.setVisibility(View.GONE);
        }
        //功能页
        if(getTemplate()!=null&& getTemplate().findComponent(LiveModeDialogComponent.class)!=null) {
            ComponentDialog fragment = getTemplate().findComponent(LiveModeDialogComponent.class);
            if (!((Fragment) fragment).isAdded()) {
                fragment.show(null);
            }
        }

        if (CoreManager.getCore(StatisticCore.class)!=null&&CoreManager.getCore(IAuthCore.class)!=null){
            ((StatisticCore) CoreManager.getCore(StatisticCore.class)).reportEvent(
                    ((IAuthCore) CoreManager.getCore(IAuthCore.class)).getUserId(),
                    "51301", "0032");
        }
    }

    /**
     * The game picker is opened only from a LiveBaseActivity; the chosen game arrives in
     * onScreenCapGameSelected.
     */
    private void onGameSelectClick() {
        LogUtil.info(TAG, "onGameSelectClick()");
        if(getActivity() instanceof LiveBaseActivity) {
            ((StatisticCore) CoreServiceLocator.getCore(StatisticCore.class)).reportClickEvent(
                    ((IAuthCore) CoreServiceLocator.getCore(IAuthCore.class)).getUserId(),
                    "51301", "0030");
            ((LiveBaseActivity) getActivity()).getDialogLinkManager().showGameSelectDialog();
        }
    }

    /**
     * The saved landscape flag is the target orientation: it is true when the screen is currently
     * portrait and about to switch. The camera display is told the new orientation before the
     * activity rotates.
     */
    private void onOrientationSwitchClick() {
        LogUtil.info(TAG, "onOrientationSwitchClick()");
        SharedPrefHelper.getInstance().putBoolean("mobile_live_is_landscape",
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        CameraBehavior camera = (CameraBehavior) getTemplate().getComponent(CameraBehavior.class);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (camera != null) {
                camera.setCameraDisplayPortrait(true);
            }
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (camera != null) {
                camera.setCameraDisplayPortrait(false);
            }
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Landscape refuses record mode with a toast. Otherwise the button is locked for 1.5 s, the
     * visible tips are hidden, and record mode toggles; the first time record mode is entered the
     * guide dialog is shown, using a key that defaults to true.
     */
    private void onLiveSettingClick() {
        LogUtil.info(TAG, "onLiveSettingClick()");

        if(landscape){
            Toast.makeText(getContext(), "请切换至竖屏开播模式启用录屏功能", Toast.LENGTH_SHORT).show();
        } else if (liveSettingAllowed) {
            if (freshmanTipsStub != null) {
                getHandler().removeCallbacks(hideFreshmanTipsRunnable);
                freshmanTipsStub.setVisibility(View.GONE);
            }

            liveSettingAllowed = false;
            getHandler().postDelayed(liveSettingEnableRunnable, 1500);

            boolean enableRecord = !isRecording();
            LiveRecordManager.setScreenCaptureEnabled(enableRecord);
            setRecordMode(enableRecord);

            if (enableRecord) {

                ((StatisticCore) CoreServiceLocator.getCore(StatisticCore.class)).reportEvent(
                        ((IAuthCore) CoreServiceLocator.getCore(IAuthCore.class)).getUserId(),
                        "51301", "0025");

                final String key = "mobile_preview_capture_guide_for_beginner";
                if (SharedPrefHelper.getInstance().getBoolean(key, true)) {
                    showGuideDialog();
                    SharedPrefHelper.getInstance().putBoolean(key, false);
                }
            } else {
                ((StatisticCore) CoreServiceLocator.getCore(StatisticCore.class)).reportEvent(
                        ((IAuthCore) CoreServiceLocator.getCore(IAuthCore.class)).getUserId(),
                        "51301", "0026");
            }
        }
    }

    /**
     * Shows the live guide dialog with its layout and OK button ids set before show.
     */
    private void showGuideDialog() {
        LiveGuideDialog liveGuideDialog = new LiveGuideDialog();
        liveGuideDialog.setLayoutRes(R.layout.layout_live_guide_dialog);
        liveGuideDialog.setOkButtonId(R.id.btn_live_guide_dialog_ok);
        liveGuideDialog.show(getFragmentManager(), "GuideDialogFragment");
    }

    /**
     * Hides the camera focus marker and the whole preview view while the beauty dialog is open;
     * setPreviewCovered(false), reached through onFragmentVisiable, shows it again.
     */
    private void onBeautyEntranceClick() {
        LogUtil.info(TAG, "onBeautyEntranceClick()");
        ((StatisticCore) CoreServiceLocator.getCore(StatisticCore.class)).reportEvent(
                ((IAuthCore) CoreServiceLocator.getCore(IAuthCore.class)).getUserId(),
                "51314", "0001");
        if (!checkActivityValid()) {
            return;
        }
        CameraBehavior camera = (CameraBehavior) getTemplate().getComponent(CameraBehavior.class);
        if (camera != null) {
            camera.hideVideoClickFocus();
        }
        setPreviewCovered(true);
        final BeautyDialog dialog = BeautyDialog.newInstance();
        dialog.setListener(this);
        dialog.show(getActivity().getSupportFragmentManager(), BeautyDialog.class.getName());
    }

    /**
     * Marks the business tip as seen, hides it and opens the goods page with request code 4;
     * CLEAR_TOP and SINGLE_TOP reuse an existing instance of that page.
     */
    private void onBusinessEnterClick() {
        LogUtil.info(TAG, "onBusinessEnterClick()");
        SharedPrefHelper.getInstance().putBoolean(PREF_KEY_BUSINESS_TIPS, true);
        businessTip.setVisibility(View.INVISIBLE);
        Intent intent = new Intent(getContext(), AnchorOprGoodsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 4);
    }

    private void onTakePhotoClick() {
        LogUtil.info(TAG, "onTakePhotoClick()");
        ((StatisticCore) CoreServiceLocator.getCore(StatisticCore.class)).reportEvent(
                ((IAuthCore) CoreServiceLocator.getCore(IAuthCore.class)).getUserId(),
                "1901", "0006");
        pickPhoto();
    }

    /**
     * Toggles the friend target: stored 2 goes to 0, and any other value (0 or 1) goes to 2, which
     * also switches the zone target off. Requires auth to pass and share params to be loaded.
     */
    private void onShareWechatFriendClick() {
        LogUtil.info(TAG, "onShareWeChatFriendClick()");
        if (!isAuthPassed()) {
            return;
        }
        if (shareParamLoaded) {
            int index = SharedPrefHelper.getInstance().getInt(PREF_KEY_SHARE_WECHAT, 0);
            if (index == 2) {
                setWechatShareIcons(0);
                SharedPrefHelper.getInstance().putInt(PREF_KEY_SHARE_WECHAT, 0);
            } else {
                setWechatShareIcons(2);
                SharedPrefHelper.getInstance().putInt(PREF_KEY_SHARE_WECHAT, 2);

                toast(R.string.mobile_live_preview_share_enable);
            }
            ((StatisticCore) CoreServiceLocator.getCore(StatisticCore.class)).reportEvent(
                    ((IAuthCore) CoreServiceLocator.getCore(IAuthCore.class)).getUserId(),
                    "51301", "0009");
        } else {
            showNotBoundToast();
        }
    }

    /**
     * Toggles the zone target the same way as the friend toggle, with value 1: stored 1 goes to 0,
     * and 0 or 2 goes to 1.
     */
    private void onShareWechatZoneClick() {
        LogUtil.info(TAG, "onShareWechatClick()");
        if (!isAuthPassed()) {
            return;
        }
        if (shareParamLoaded) {
            int index = SharedPrefHelper.getInstance().getInt(PREF_KEY_SHARE_WECHAT, 0);
            if (index == 1) {
                setWechatShareIcons(0);
                SharedPrefHelper.getInstance().putInt(PREF_KEY_SHARE_WECHAT, 0);
            } else {
                setWechatShareIcons(1);
                SharedPrefHelper.getInstance().putInt(PREF_KEY_SHARE_WECHAT, 1);

                toast(R.string.mobile_live_preview_share_enable);
            }
            ((StatisticCore) CoreServiceLocator.getCore(StatisticCore.class)).reportEvent(
                    ((IAuthCore) CoreServiceLocator.getCore(IAuthCore.class)).getUserId(),
                    "51301", "0008");
        } else {
            showNotBoundToast();
        }
    }

    /**
     * Flips the stored Weibo flag and its icon; the toast appears only when sharing is turned on.
     */
    private void onShareSinaClick() {
        LogUtil.info(TAG, "onShareSinaClick()");
        if (!isAuthPassed()) {
            return;
        }
        if (shareParamLoaded) {
            boolean sinaAuth = SharedPrefHelper.getInstance().getBoolean(PREF_KEY_SHARE_WEIBO, false);
            if (sinaAuth) {
                setWeiboIcon(false);
                SharedPrefHelper.getInstance().putBoolean(PREF_KEY_SHARE_WEIBO, false);
            } else {
                setWeiboIcon(true);
                SharedPrefHelper.getInstance().putBoolean(PREF_KEY_SHARE_WEIBO, true);

                toast(R.string.mobile_live_preview_share_enable);
            }
            ((StatisticCore) CoreServiceLocator.getCore(StatisticCore.class)).reportEvent(
                    ((IAuthCore) CoreServiceLocator.getCore(IAuthCore.class)).getUserId(),
                    "51301", "0007");
        } else {
            showNotBoundToast();
        }
    }

    private void onRulesClick() {
        LogUtil.info(TAG, "onRulesClick()");

        if(checkActivityValid()){
            CoreApiManager.getInstance().getApi(NavigationUtilApi.class).
                    toJSSupportedWebView(getActivity(),
                            getContent().getString(R.string.mobile_live_rules_url));
        }
    }

    /**
     * Statistics come first, so they are reported even when auth later blocks the start.
     */
    private void onStartLiveClick() {
        LogUtil.info(TAG, "onStartLiveClick()");

        if (CoreManager.getCore(StatisticCore.class)!=null&&CoreManager.getCore(IAuthCore.class)!=null){
            if (openMode== OPEN_MODE_1){
                ((StatisticCore) CoreManager.getCore(StatisticCore.class)).reportEvent(
                        ((IAuthCore) CoreManager.getCore(IAuthCore.class)).getUserId(),
                        "51301", "0034");
            }
            if(openMode== OPEN_MODE_2){
                ((StatisticCore) CoreManager.getCore(StatisticCore.class)).reportEvent(
                        ((IAuthCore) CoreManager.getCore(IAuthCore.class)).getUserId(),
                        "51301", "0033");
            }
        }

        if (!isAuthPassed()) {
            return;
        }

        // The current orientation is saved twice and put on the activity intent so later screens
        // know how the live was started.
        SharedPrefHelper.getInstance().putBoolean("mobile_live_current_live_is_landscape", getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        SharedPrefHelper.getInstance().putBoolean("mobile_live_is_landscape", getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        getActivity().getIntent().putExtra(EXTRA_IS_LANDSCAPE, getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        /*
         * 非录屏直播，且未指定封面
         */
        if (!isRecording() && StringUtils.isEmpty(photoUrl) && StringUtils.isEmpty(photoLocalPath)) {
            // A camera live without any cover asks the user to upload one and stops here; OK opens
            // the photo picker and cancel does nothing. Record mode skips this check.
            String coverConfirmTip = getString(R.string.mobilelive_preview_cover_indicator);
            ((LiveBaseActivity) getActivity()).getDialogLinkManager().showOkCancelDialog(coverConfirmTip, "去上传", "取消", true, new DialogLinkManager.OkCancelDialogListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onOk() {
                    pickPhoto();
                }
            });
            return;
        }

        KeyboardUtils.hideKeyboard(getActivity());

        // Screen recording on Android 5.0+ needs capture permission first, which the activity
        // marks with the video_record_permission extra; without it a capture request is started
        // and this click ends without starting the live.
        if (isRecording() && Build.VERSION.SDK_INT >= 21 && !hasVideoRecordPermission()) {
            requestScreenCapture();
            ((StatisticCore) CoreServiceLocator.getCore(StatisticCore.class)).reportEvent(
                    ((IAuthCore) CoreServiceLocator.getCore(IAuthCore.class)).getUserId(),
                    "51301", "0027");
            return;
        }
        startLive();
    }

    /**
     * The screen capture request is started from the activity, not this fragment, so its result
     * goes to the activity under REQUEST_VIDEO_RECORD.
     */
    @TargetApi(21)
    private void requestScreenCapture() {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        getActivity().startActivityForResult(
                mediaProjectionManager.createScreenCaptureIntent(), MobileLiveChannelActivity.REQUEST_VIDEO_RECORD
        );
    }

    /**
     * Below Android 5.0 nothing changes. Record mode shows the game picker, hides camera-only
     * controls, clears stickers, forces the front camera and hides the camera view. Camera mode
     * restores the controls; the beauty and live mode entries return only if their tips were
     * shown.
     */
    private void setRecordMode(boolean enableRecord) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // screen capture is not enabled for android version lower than 5.0
            LogUtil.info(TAG, "screen capture is not enabled");
            return;
        }

        LogUtil.info(TAG, "set record mode: %b", enableRecord);
        LiveRecordManager.setRecordModeEnabled(enableRecord);
        CameraBehavior cameraBehavior = null;
        if (getTemplate() != null) {
            cameraBehavior = (CameraBehavior) getTemplate().getComponent(CameraBehavior.class);
        }
        if (enableRecord) {
            gameSelectLayout.setVisibility(View.VISIBLE);
            cameraSwitchButton.setVisibility(View.GONE);
            coverLayout.setVisibility(View.GONE);
            screenSwitchButton.setVisibility(View.GONE);
            beautyLayout.setVisibility(View.GONE);
            liveModeLayout.setVisibility(View.GONE);
            liveModeRedDot.setVisibility(View.GONE);
            liveModeTips.setVisibility(View.GONE);
            beautyTips.setVisibility(View.GONE);
            liveSettingButton.setImageResource(R.drawable.mobile_livepreview_live_setting_camera_selector);

            final String KEY_PREVIEW_BACK_LIVE_TIPS = "mobile_preview_back_live_tips";
            final boolean shouldBackLiveToastShow = !SharedPrefHelper.getInstance().getBoolean(KEY_PREVIEW_BACK_LIVE_TIPS, false);
            if (shouldBackLiveToastShow && Build.VERSION.SDK_INT >= 21) {
                showFreshmanTips(true);
                SharedPrefHelper.getInstance().putBoolean(KEY_PREVIEW_BACK_LIVE_TIPS, true);
            }

            startLiveButton.setText(getResources().getString(R.string.screen_capture_start_capture_live));
            // Existing stickers are cleared and clients told to drop the dynamic texture, so no
            // sticker is left over the recording.
            if (!((IMobileLiveStickerCoreEXT) CoreManager.getCore(MobileLiveStickerCore.class)).getStickerList().isEmpty()) {
                ((IMobileLiveStickerCoreEXT) CoreManager.getCore(MobileLiveStickerCore.class)).clearStickers();
                CoreManager.notifyClients(IMobileLiveStickerClient.class, "onCancelDynamicTexture");
            }
            if (((IMobileLiveStickerCoreEXT) CoreManager.getCore(MobileLiveStickerCore.class)).isStickerEnabled()) {
                ((IMobileLiveStickerCoreEXT) CoreManager.getCore(MobileLiveStickerCore.class)).setStickerMode(4);
            }

            // A back camera is switched to front before the camera view is hidden;
            // onCameraSwitchClick ignores this if a switch happened in the last 1.5 s.
            if (cameraBehavior != null) {
                if (!frontCamera) {
                    onCameraSwitchClick();
                }
                cameraBehavior.showRecord(false);
            }
        } else {
            gameSelectLayout.setVisibility(View.GONE);
            cameraSwitchButton.setVisibility(View.VISIBLE);
            coverLayout.setVisibility(View.VISIBLE);
            if(SharedPrefHelper.getInstance().getBoolean(PREF_KEY_BEAUTY_MODE_TIPS_SHOWN, false)){
                beautyLayout.setVisibility(View.VISIBLE);
                liveModeLayout.setVisibility(liveModeSupported ? View.VISIBLE : View.GONE);
                boolean hasShownRedDot = !liveModeSupported || SharedPrefHelper.getInstance().getBoolean(PREF_KEY_LIVE_MODE_REDDOT_SHOWN, false);
                liveModeRedDot.setVisibility(hasShownRedDot ? View.GONE : View.VISIBLE);
            }
            screenSwitchButton.setVisibility(View.VISIBLE);
            liveSettingButton.setImageResource(R.drawable.mobile_livepreview_live_setting_record_selector);

            startLiveButton.setText(getResources().getString(R.string.screen_capture_start_live));
            if (cameraBehavior != null) {
                cameraBehavior.showCamera(false);
            }
        }
        updateRecordUi(enableRecord);
    }

    /**
     * Shows the record background in record mode, choosing the landscape or portrait image from
     * the current configuration.
     */
    private void updateRecordUi(boolean enableRecord) {


        if (enableRecord) {
            recordBackground.setVisibility(View.VISIBLE);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                recordBackground.setBackgroundResource(R.drawable.kaibo_luping_bg_landscape);
            } else {
                recordBackground.setBackgroundResource(R.drawable.kaibo_luping_bg);
            }
        } else {
            recordBackground.setVisibility(View.GONE);
        }
    }

    /**
     * LiveRecordManager holds the mode, so it stays the same source of truth for this screen and
     * the core.
     */
    private boolean isRecording() {
        return LiveRecordManager.isRecordModeEnabled();
    }

    /**
     * Reads the permission flag that the activity stores on its own intent.
     */
    private boolean hasVideoRecordPermission() {
        return getActivity().getIntent().getBooleanExtra("video_record_permission", false);
    }

    /**
     * Sets the camera display orientation to match before asking the activity to rotate, as
     * onOrientationSwitchClick does.
     */
    private void setScreenOrientation(int orientation) {
        LogUtil.info(TAG, "set screen orientation: %d", orientation);

        boolean isPortrait = (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        CameraBehavior camera = (CameraBehavior) getTemplate().getComponent(CameraBehavior.class);
        if (camera != null) {
            camera.setCameraDisplayPortrait(isPortrait);
        }
        getActivity().setRequestedOrientation(orientation);
    }

    /**
     * Debounced: after a switch, further clicks are ignored until cameraSwitchEnableRunnable runs
     * 1.5 s later. The new facing is stored on the intent and in preferences before the camera
     * switches.
     */
    private void onCameraSwitchClick() {
        LogUtil.info(TAG, "onCameraSwitchClick()");

        if (cameraSwitchAllowed) {
            cameraSwitchAllowed = false;
            getHandler().postDelayed(cameraSwitchEnableRunnable, 1500);
            if (!frontCamera) {
                frontCamera = true;
            } else {
                frontCamera = false;
            }
            getActivity().getIntent().putExtra("is_camera_front", frontCamera);
            SharedPrefHelper.getInstance().putBoolean(MobileLivePrefKeys.KEY_FRONT_CAMERA, frontCamera);
            switchCameraInternal();
        }
    }

    /**
     * Finishes the activity first; the statistic and the capture release still run, since finish
     * only schedules the teardown.
     */
    private void onQuitClick() {
        LogUtil.info(TAG, "onQuitClick()");
        getActivity().finish();
        ((StatisticCore) CoreServiceLocator.getCore(StatisticCore.class)).reportEvent(
                ((IAuthCore) CoreServiceLocator.getCore(IAuthCore.class)).getUserId(),
                "51301", "0003");

        ((ScreenCaptureCore) CoreManager.getCore(ScreenCaptureCore.class)).releaseCapture();
    }

    /**
     * Known city and location on: the label shows the city and the business tip may show.
     * Otherwise the label is cleared, the location tip shows for count seconds (count 3 gives 3000
     * ms), and then the business tip may take its place. tracking reports a statistic.
     */
    private void updateLocationView(boolean tracking, int count) {
        if (locationEnabled && !TextUtils.isEmpty(locationCity)) {
            locationView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.mobilelive_location_open, 0, 0, 0);
            locationView.setText(locationCity);
            locationView.setBackgroundResource(R.drawable.bg_mobile_live_preview_location);
            locationTip.setVisibility(View.INVISIBLE);
            if (!SharedPrefHelper.getInstance().getBoolean(PREF_KEY_BUSINESS_TIPS, false) && businessPermission) {
                businessTip.setVisibility(View.VISIBLE);
            }
        } else {
            locationView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.mobilelive_location_close, 0, 0, 0);
            locationView.setText("");
            locationView.setBackgroundDrawable(null);
            // Location switched on with no city known yet is turned off, saved and explained with
            // a toast.
            if (locationEnabled && TextUtils.isEmpty(locationCity)) {
                locationEnabled = false;
                SharedPrefHelper.getInstance().putBoolean(PREF_KEY_SHARE_LOCATION, locationEnabled);
                toast(R.string.mobilelive_location_no_permission, Toast.LENGTH_LONG);
            }
            businessTip.setVisibility(View.INVISIBLE);
            locationTip.setVisibility(View.VISIBLE);
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (locationTip != null) {
                        locationTip.setVisibility(View.INVISIBLE);
                    }
                    if (!SharedPrefHelper.getInstance().getBoolean(PREF_KEY_BUSINESS_TIPS, false) && businessPermission) {
                        businessTip.setVisibility(View.VISIBLE);
                    }
                }
            }, count * 1000);
        }
        if (tracking) {
            ((StatisticCore) CoreServiceLocator.getCore(StatisticCore.class)).reportEvent(
                    ((IAuthCore) CoreServiceLocator.getCore(IAuthCore.class)).getUserId(),
                    "51301", "0013");
        }
    }

    /**
     * The flag prevents unregistering a receiver that was never registered, which would throw; any
     * remaining error is logged.
     */
    private void unregisterBatteryReceiver() {
        try {
            if (batteryReceiverRegistered) {
                getContext().unregisterReceiver(batteryReceiver);
                batteryReceiverRegistered = false;
            }
        } catch (Throwable t) {
            LogUtil.error(this, t);
        }
    }

    private boolean batteryReceiverRegistered = false;

    /**
     * The flag stops a second registration of the same receiver.
     */
    private void registerBatteryReceiver() {
        try {
            if (!batteryReceiverRegistered) {
                getContext().registerReceiver(batteryReceiver, new IntentFilter(
                        Intent.ACTION_BATTERY_CHANGED));
                batteryReceiverRegistered = true;
            }
        } catch (Throwable t) {
            LogUtil.error(this, t);
        }
    }

    /**
     * The cover URL is reused only within COVER_EXPIRE_HOURS (365 × 24 = 8760) of when it was
     * saved. For example, saved 48 hours ago gives timeInterval 48, below 8760, so the cached URL
     * loads; integer division drops partial hours.
     */
    private void loadCoverFromCache() {
        long saveTime = PreferenceUtil.forUser(CoreManager.getAuthCore().getUserId()).getLong(MobileLivePrefKeys.KEY_COVER_TIME);
        long timeInterval = (System.currentTimeMillis() - saveTime) / (1000 * 60 * 60);
        LogUtil.info(TAG, "timeInterval = " + timeInterval);
        if (timeInterval < COVER_EXPIRE_HOURS) {
            photoUrl = PreferenceUtil.forUser(CoreManager.getAuthCore().getUserId()).getString(MobileLivePrefKeys.KEY_COVER_URL);
            LogUtil.info(TAG, "cover mPhotoUrl = " + photoUrl);
            if (!StringUtils.isEmpty(photoUrl)) {
                videoCoverView.setVisibility(View.GONE);
                changeCoverLayout.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(photoUrl, coverImage,
                        ImageOptions.getDefault(), com.garvato.liveapi.R.drawable.default_live_drawable);
            }
        }
    }

    /**
     * Accepts only the reply to the request made in initData; replies for other task ids or with
     * null data are ignored.
     */
    @CoreEvent(coreClientClass = ILocationClient.class)
    public void onReceiveLocation(long taskId, LocationData locationData) {
        LogUtil.info("MobileLivePreview", " mGetLSBTaskId=" + locationTaskId + " taskId=" + taskId);
        if (taskId == locationTaskId) {
            if (locationData != null) {
                applyLocation(locationData);
            }
        }
    }

    /**
     * Ignores replies when no user is logged in or the info belongs to someone else; otherwise
     * stores the info and the display name, preferring a non-empty reserve1.
     */
    @CoreEvent(coreClientClass = IUserClient.class)
    public void onRequestDetailUserInfo(long requestUid, UserInfo userInfo, boolean isFromNet, CoreError coreError) {
        if (CoreManager.getAuthCore().getUserId() <= 0
                || userInfo == null
                || CoreManager.getAuthCore().getUserId() != userInfo.userId)
            return;
        LogUtil.info(TAG, "camera onRequestDetailUserInfo info=" + (userInfo == null ? " is null" : userInfo.userId));
        anchorUserInfo = userInfo;
        anchorNickName = TextUtils.isEmpty(anchorUserInfo.reserve1) ? anchorUserInfo.nickName : anchorUserInfo.reserve1;
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onAnchorStartPredict(int result) {
        LogUtil.info(TAG, "onAnchorStartPredict/ result= " + result);
    }

    /**
     * Refreshes the record background when the core says record state changed.
     */
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onUpdateRecordUI(){
        updateRecordUi(isRecording());
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onAnchorAbandonPredict(int result) {
        LogUtil.info(TAG, " onAnchorAbandonPredict/ result= " + result);
    }

    /**
     * Lets the core start the live through the same delayed path as the start button, skipping the
     * click checks.
     */
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onStartLiveNotify() {
        startLive();
    }

    /**
     * Drops a notification of type 1, skiptype 8 whose skiplink ends in the current preview id: a
     * skiplink ending in /12345 with previewId 12345 is not shown. A malformed link is logged and
     * the notification is passed on.
     */
    @Override
    public void onNotify(final NotifyInfo notifyInfo) {
        if (notifyInfo.type == 1 && notifyInfo.skiptype == 8) {
            try {
                int index = notifyInfo.skiplink.lastIndexOf("/");
                long linkPreviewId = Long.valueOf(notifyInfo.skiplink.substring(index + 1));
                LogUtil.info(TAG, "onNotify/ mPreviewId= " + previewId + " previewId=" + linkPreviewId);
                if (previewId == linkPreviewId) {
                    return;
                }
            } catch (Exception ex) {
                LogUtil.error(this, ex);
            }

        }
        super.onNotify(notifyInfo);
    }

    /**
     * The preview id is cleared first. On result 0 the preview title fills the input and is kept
     * as originalTitle, and 500 ms later a dialog asks whether to go live with the preview.
     * Abandoning cancels it and clears the title; confirming locks the title until onAuthSuccess
     * confirms the preview.
     */
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onAnchorQueryPredict(int result, final long previewId, final String title) {
        LogUtil.info("MobileLivePreview", "onAnchorQueryPredict/ result= " + result + " previewId=" + previewId + " title=" + title);
        this.previewId = -1;
        if (result == 0) {
            if (titleInput != null) {
                titleInput.setText(title);
            }
            originalTitle = title;
            this.previewId = previewId;
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final DialogLinkManager dialog = new DialogLinkManager(getContext());
                    if (dialog != null) {
                        dialog.showOkCancelDialog("是否开播预告直播？如放弃，预告将被取消。", "预告开播", "放弃预告", false, new DialogLinkManager.OkCancelDialogListener() {
                            @Override
                            public void onCancel() {
                                dialog.dismissDialog();
                                titleEditable = true;
                                ((MobileLiveCore) CoreServiceLocator.getCore(MobileLiveCore.class)).cancelPreview(MobileLivePreview.this.previewId);
                                MobileLivePreview.this.previewId = -1;
                                MobileLivePreview.this.originalTitle = null;
                                if (titleInput != null) {
                                    titleInput.setText(null);
                                }
                            }

                            @Override
                            public void onOk() {
                                dialog.dismissDialog();
                                titleEditable = false;
                            }
                        });
                    }
                }
            }, 500);
        }
    }

    /**
     * The live context makes sharing possible only with result 0 and positive sid and ssid. On
     * success the share icons are redrawn from the saved choices; any other result clears
     * shareParamLoaded.
     */
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onGetUserLiveContext(long result, long sid, long ssid, long timestamp) {
        LogUtil.info("MobileLivePreview", "onGetUserLiveContext/result=" + result + " cid =" + sid + " sid=" + ssid + " ts=" + timestamp);
        if (result == 0 && sid > 0 && ssid > 0) {
            shareParamLoaded = true;
            shareTimestamp = timestamp;
            channelSid = sid;
            if (DeviceUtils.isShareSupported(getContext())) {
                int weChatShare = SharedPrefHelper.getInstance().getInt(PREF_KEY_SHARE_WECHAT, 0);
                setWechatShareIcons(weChatShare);
            }
            boolean sinaWeChatShare = SharedPrefHelper.getInstance().getBoolean(PREF_KEY_SHARE_WEIBO, false);
            setWeiboIcon(sinaWeChatShare);
        } else {
            shareParamLoaded = false;
        }
    }

    /**
     * Stored for isAuthPassed; until this arrives the default 0 lets every gated action through.
     */
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onGetAnchorSimpleAuth(int result) {
        LogUtil.info("MobileLivePreview", "onGetAnchorSimpleAuth: " + result);
        anchorAuthResult = result;
    }

    /**
     * 检测主播简单认证是否通过
     *
     * @return
     */
    private boolean isAuthPassed() {

        // Results 2, 7 and 8 block the action. A LiveAuthResult built from that value is sent to
        // the view's onAuthResult, which for a non-zero code restores the screen and resets the
        // connection panel.
        if (anchorAuthResult == 2L || anchorAuthResult == 7L || anchorAuthResult == 8L) {
            if (previewPresenter.getView() != null) {
                LiveAuthResult authResult = new LiveAuthResult((int) anchorAuthResult, 0L, "", "", 0);
                previewPresenter.getView().onAuthResult(authResult);
            }
            LogUtil.info(TAG, "isAnchorSimpleAuthResultPass: false");
            return false;
        }
        LogUtil.info(TAG, "isAnchorSimpleAuthResultPass: true");
        return true;
    }

    /**
     * Live starting is turned off in MobileLiveStartCore and the runnable is posted 500 ms later,
     * removing any earlier post first, so quick repeated calls run it once. Statistics for camera
     * facing and share choices follow.
     */
    public void startLive() {
        try {
            if (CoreManager.getCore(MobileLiveStartCore.class) != null) {
                ((MobileLiveStartCore) CoreManager.getCore(MobileLiveStartCore.class)).setLiveEnabled(false);
            }

            getHandler().removeCallbacks(startLiveRunnable);
            getHandler().postDelayed(startLiveRunnable, 500);

        } catch (Exception ex) {
            LogUtil.error(this, "startlive:" + ex);
        }
        ((StatisticCore) CoreServiceLocator.getCore(StatisticCore.class)).reportEvent(
                ((IAuthCore) CoreServiceLocator.getCore(IAuthCore.class)).getUserId(),
                "51301", "0004");
        ((StatisticCore) CoreServiceLocator.getCore(StatisticCore.class)).reportEvent(
                ((IAuthCore) CoreServiceLocator.getCore(IAuthCore.class)).getUserId(),
                "51301",
                frontCamera ? "0005" : "0006");
        if (SharedPrefHelper.getInstance().getBoolean(PREF_KEY_SHARE_WEIBO, false)) {
            ((StatisticCore) CoreServiceLocator.getCore(StatisticCore.class)).reportEvent(
                    ((IAuthCore) CoreServiceLocator.getCore(IAuthCore.class)).getUserId(),
                    "51301", "0010");
        }
        int weChatShare = SharedPrefHelper.getInstance().getInt(PREF_KEY_SHARE_WECHAT, 0);
        if (weChatShare == 1) {
            ((StatisticCore) CoreServiceLocator.getCore(StatisticCore.class)).reportEvent(
                    ((IAuthCore) CoreServiceLocator.getCore(IAuthCore.class)).getUserId(),
                    "51301", "0011");
        } else if (weChatShare == 2) {
            ((StatisticCore) CoreServiceLocator.getCore(StatisticCore.class)).reportEvent(
                    ((IAuthCore) CoreServiceLocator.getCore(IAuthCore.class)).getUserId(),
                    "51301", "0012");
        }

        // In record mode, connector clients are told that a screen-capture live was started.
        if (LiveRecordManager.isRecordModeEnabled()) CoreManager.notifyClients(IYYConnectorClient.class, "onScreenCaptureLiveStartClick");
    }

    /**
     * With a local cover, only the file name part is sent to request an upload, and the flow
     * continues in onGetBs2TokenRsp. With no local cover, or if this throws, auth is requested at
     * once.
     */
    public void uploadPicture() {
        LogUtil.info(TAG, "mPhotoLocalUrl=" + photoLocalPath);
        try {
            if (!StringUtils.isEmpty(photoLocalPath)) {
                String rootDir = FileUtils.getDirPath(photoLocalPath);
                // Strips the directory and separator from the path; if getDirPath returns /a/b for
                // /a/b/c.jpg, the substring from index 5 gives c.jpg.
                String dstPath = photoLocalPath.substring(rootDir.length() + 1, photoLocalPath.length());
                ((MobileLiveCore) CoreServiceLocator.getCore(MobileLiveCore.class)).uploadPhotoPath(dstPath);
                return;
            } else {
                LogUtil.info(TAG, "mPhotoLocalUrl = null");
            }
        } catch (Exception e) {
            LogUtil.error(TAG, e);
        }
        requestAnchorAuth();
    }

    /**
     * On result 0 with the local file still present the upload starts and onUploadPhotoRsp
     * continues. Any other result, a missing file or an exception skips the upload and goes
     * straight to auth.
     */
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onGetBs2TokenRsp(int result, long len, String token) {
        LogUtil.info(TAG, "onGetBs2TokenRsp result=" + result + " len=" + len);
        if (result == 0) {
            PhotoUploadRequest request = new PhotoUploadRequest();
            try {
                File tempFile = new File(photoLocalPath);
                if (tempFile.exists()) {
                    request.file = tempFile;
                    request.token = token;
                    ((MobileLiveCore) CoreServiceLocator.getCore(MobileLiveCore.class)).uploadPhoto(request);
                    return;
                } else {
                    LogUtil.debug(this, "tempFile is null");
                }
            } catch (Exception e) {
                LogUtil.error(this, e);
            }
        }
        requestAnchorAuth();
    }

    /**
     * A successful upload replaces photoUrl with the returned URL; auth is requested in either
     * case, keeping the previous URL on failure.
     */
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onUploadPhotoRsp(int result, String url) {
        LogUtil.info(TAG, "onUploadPhotoRsp result=" + result + " mRetryTime web url=" + url + " local path=" + photoLocalPath);
        if (result == 0) {
            photoUrl = url;
        }
        requestAnchorAuth();
    }

    /**
     * Clears the pending flag so onResume stops checking, then submits and shows the countdown;
     * only result 0 marks the share as done.
     */
    @Override
    public void wechatShareResult(int result) {
        LogUtil.info(TAG, "wechatShareResult=" + result);
        returnFromWechat = false;
        submitPreview();
        showCountdown();
        if (result == 0) {
            ((MobileLiveCore) CoreServiceLocator.getCore(MobileLiveCore.class)).setShareResult(true);
        }
    }

    /**
     * Adds the countdown page and hides this page while upload and auth run.
     */
    private void showCountdown() {
        PreviewControl previewControl = getPreviewControl();
        if (previewControl != null) {
            previewControl.addPage("MobileLiveCountdown", MobileLiveCountdown.newInstance());
            previewControl.setPageVisible("MobileLivePreview", false);
        }
    }

    /**
     * Ends the pending Weibo auth. When WeChat is also selected, submission is left to
     * wechatShareResult so the preview is submitted once.
     */
    @Override
    public void weiboAuthResult(int result) {
        LogUtil.info(TAG, "weiboAuthResult=" + result);
        weiboAuthPending = false;
        if (!wechatShare) {
            showCountdown();
            submitPreview();
        }
        if (result == 0) {
            ((MobileLiveCore) CoreServiceLocator.getCore(MobileLiveCore.class)).setShareResult(true);
        }
    }

    /**
     * Removes the countdown, clears every other page and shows this page again, then restores the
     * start button.
     */
    private void hideCountdown() {
        PreviewControl previewControl = getPreviewControl();
        if (previewControl != null) {
            previewControl.removePage("MobileLiveCountdown");
            previewControl.clearPages();
            previewControl.setPageVisible("MobileLivePreview", true);
        }
        updateStartLiveButtonText();
    }

    /**
     * Resets the double-device connection panel component, when the template has one, after a
     * failed start.
     */
    private void resetConnectionPanel() {
        if (getTemplate() != null && getTemplate().findComponent(DoubleDeviceOpenLiveConnectionPanelComponent.class) != null) {
            ((DoubleDeviceOpenLiveConnectionPanelComponent) getTemplate().findComponent(DoubleDeviceOpenLiveConnectionPanelComponent.class)).resetData();
        }
    }

    /**
     * Either path ends in requestAnchorAuth: directly, or after the cover upload chain.
     */
    private void submitPreview() {
        if (!StringUtils.isEmpty(photoLocalPath)) {
            uploadPicture();
        } else {
            requestAnchorAuth();
        }
    }

    /**
     * A trimmed empty title becomes the default title and clears the preset. A title with
     * high-sensitivity words is replaced by the default, which is also stored as the preset for
     * the next visit. The request carries location, title, cover URL, the intent's from key/value
     * and the record flag.
     */
    private void requestAnchorAuth() {
        String title = titleInput.getText().toString().trim();
        if (title != null && title.length() > 0) {
            if (((ISensitiveWordsCore) CoreManager.getCore(ISensitiveWordsCore.class)).containHighSensitiveWord(title)) {
                LogUtil.info("containHighSensitiveWord", title);
                title = MobileLiveTitleStore.presetTitle = buildDefaultTitle();
            }
        } else {
            title = buildDefaultTitle();
            MobileLiveTitleStore.presetTitle = "";
        }
        LogUtil.info("MobileLivePreview", "requestAnchorAuthReq/ LocaltionInfo.errorCode=" + locationInfo.errorCode + " msg=" + locationInfo.status);
        // Status 0 triggers a cache refresh so the request carries the latest stored location.
        if (locationInfo.status == 0) {
            updateLocationFromCache();
        }
        ((MobileLiveCoverCore) CoreManager.getCore(MobileLiveCoverCore.class)).clearCoverCache(photoUrl);

        MobileLiveAuthRequest request = new MobileLiveAuthRequest(locationInfo,
                title,
                "",
                photoUrl)
                .withLocationEnabled(locationEnabled)
                .withFromParams(
                        getActivity().getIntent().getStringExtra("fromKey"),
                        getActivity().getIntent().getStringExtra("fromValue")


                );
        if (isRecording()) {
            request.recordMode = true;
        }
        previewPresenter.requestAuth(request);
    }

    /**
     * Gives nickname plus a fixed suffix. A nickname longer than 11 characters keeps its first 9
     * and gets an ellipsis: a 12-character nickname gives 9 characters, the ellipsis, then the
     * suffix. An empty nickname gives the suffix alone. The result is also kept in titleText.
     */
    private String buildDefaultTitle() {
        String title = "";
        try {
            if (anchorNickName != null && anchorNickName.length() > 0) {
                if (anchorNickName.length() > 11) {
                    title = anchorNickName.substring(0, MAX_TITLE_LENGTH_WIDE - 1) + "...正在直播";
                } else {
                    title = anchorNickName + "正在直播";
                }
            } else {
                title = "正在直播";
            }
            titleText = title;
        } catch (Exception e) {
            LogUtil.error(this, e);
        }

        return title;
    }

    /**
     * A preview is confirmed only when one exists and the anchor chose to go live with it, which
     * locks the title. The core then learns whether the title may change, a statistic is sent when
     * the cover URL is not valid, and share reports follow.
     */
    public void onAuthSuccess() {
        if (previewId != -1 && !titleEditable) {
            ((MobileLiveCore) CoreServiceLocator.getCore(MobileLiveCore.class)).confirmPreview(previewId, programId);
        }
        ((MobileLiveCore) CoreServiceLocator.getCore(MobileLiveCore.class)).setTitleEditable(titleEditable);

        if (!StringUtil.isUrlValid(photoUrl)) {
            ((StatisticCore) CoreServiceLocator.getCore(StatisticCore.class)).
                    reportEvent(((IAuthCore) CoreServiceLocator.getCore(IAuthCore.class)).getUserId(),
                            "1901", "0008");
        }
        // The bitrate level preference reads as 2 when unset, so the channel statistic is also
        // sent when it was never set.
        if (SharedPrefHelper.getInstance().getInt("pref_live_bitrate_level", 2) == 2) {
            Property property = new Property();
            property.putString("key1", String.valueOf(channelSid));
            ((StatisticCore) CoreServiceLocator.getCore(StatisticCore.class)).reportEventWithProperty(((IAuthCore) CoreServiceLocator.getCore(IAuthCore.class)).getUserId(), "51302", "0009", property);
        }
        reportShareInfo();
    }

    /**
     * Reports the shares that startLiveRunnable actually attempted, using the flags it set; a null
     * ShareApi gives an empty platform name.
     */
    private void reportShareInfo() {
        ShareApi shareApi = CoreApiManager.getInstance().getApi(ShareApi.class);

        if (sinaWeiboShare) {
            boolean isAuth = SharedPrefHelper.getInstance().getBoolean(PREF_KEY_SHARE_WEIBO, false);
            if (isAuth) {
                long uid = CoreManager.getAuthCore().getUserId();
                ((MobileLiveCore) CoreManager.getCore(MobileLiveCore.class))
                        .reportShare(programId, channelSid, 0, uid, uid,
                                shareApi == null ? "" : shareApi.getSinaWeiboName());
            }
        }
        if (wechatShare) {
            int weChatShare = SharedPrefHelper.getInstance().getInt(PREF_KEY_SHARE_WECHAT, 0);
            long uid = CoreManager.getAuthCore().getUserId();
            if (weChatShare == 1) {
                ((MobileLiveCore) CoreManager.getCore(MobileLiveCore.class))
                        .reportShare(programId, channelSid, 0, uid, uid,
                                shareApi == null ? "" : shareApi.getWechatMomentsName());
            } else if (weChatShare == 2) {
                ((MobileLiveCore) CoreManager.getCore(MobileLiveCore.class))
                        .reportShare(programId, channelSid, 0, uid, uid,
                                shareApi == null ? "" : shareApi.getWechatName());
            }
        }
    }

    private void setWeiboIcon(boolean on) {
        if (on) {
            sinaWeiboShareIcon.setImageResource(R.drawable.share_weibo_on);
        } else {
            sinaWeiboShareIcon.setImageResource(R.drawable.share_weibo);
        }
    }

    private void showNotBoundToast() {
        toast("未绑定频道号，暂时不能分享");
    }

    /**
     * 0 and any unknown value show both WeChat icons off, 1 lights the zone icon and 2 lights the
     * friend icon, matching the stored PREF_KEY_SHARE_WECHAT value.
     */
    private void setWechatShareIcons(int weChatShare) {
        switch (weChatShare) {
            case 0:
                wechatFriendShareIcon.setImageResource(R.drawable.share_wechat);
                wechatZoneShareIcon.setImageResource(R.drawable.share_friends);
                break;
            case 1:
                wechatZoneShareIcon.setImageResource(R.drawable.share_friends_on);
                wechatFriendShareIcon.setImageResource(R.drawable.share_wechat);
                break;
            case 2:
                wechatZoneShareIcon.setImageResource(R.drawable.share_friends);
                wechatFriendShareIcon.setImageResource(R.drawable.share_wechat_on);
                break;
            default:
                wechatFriendShareIcon.setImageResource(R.drawable.share_wechat);
                wechatZoneShareIcon.setImageResource(R.drawable.share_friends);
                break;
        }
    }

    /**
     * Opens the photo picker with request code 3, which onActivityResult handles, passing whether
     * the screen is landscape; blocked while anchor auth fails.
     */
    private void pickPhoto() {
        if (isAuthPassed()) {
            CoreApiManager.getInstance().getApi(NavigationUtilApi.class).
                    toPhotoPickActivityForResult(getContext(), true,
                            getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE,
                            3);
        }
    }

    /**
     * Both act only after the input's smart icon was clicked and when the input allows select-all.
     */
    protected void selectTitleText() {
        if (titleInput != null && titleSelectAll && titleInput.isSelectAllEnabled()) {
            Selection.selectAll(titleInput.getText());
        }
    }

    protected void deselectTitleText() {
        if (titleInput != null && titleSelectAll && titleInput.isSelectAllEnabled()) {
            titleInput.setSelectAll(false);
        }
    }

    /**
     * Reverts edits of a locked title 50 ms later; removing the earlier post first means a burst
     * of edits causes one revert.
     */
    private synchronized void checkTitleEditable() {
        if (!titleEditable) {
            LogUtil.info(TAG, "title can not edit...");
            getHandler().removeCallbacks(resetTitleRunnable);
            getHandler().postDelayed(resetTitleRunnable, 50);
        }
    }

    /**
     * Redraws the label from the current city and switch without showing tips or turning location
     * off, unlike updateLocationView.
     */
    private void updateLocationIcon(boolean locationEnable) {
        if (locationEnable && !TextUtils.isEmpty(locationCity)) {
            locationView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.mobilelive_location_open, 0, 0, 0);
            locationView.setText(locationCity);
            locationView.setBackgroundResource(R.drawable.bg_mobile_live_preview_location);
        } else {
            locationView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.mobilelive_location_close, 0, 0, 0);
            locationView.setText("");
            locationView.setBackgroundDrawable(null);
        }
    }

    /**
     * These run 1.5 s after a camera switch or record toggle to accept the next click; onDestroy
     * removes both.
     */
    private Runnable cameraSwitchEnableRunnable = new Runnable() {

        @Override
        public void run() {
            cameraSwitchAllowed = true;
        }
    };

    private Runnable liveSettingEnableRunnable = new Runnable() {
        @Override
        public void run() {
            liveSettingAllowed = true;
        }
    };

    /**
     * The system camera is toggled directly; otherwise CameraBehavior receives the explicit
     * facing. The core's front-camera flag is updated in both cases.
     */
    private void switchCameraInternal() {
        if (CoreManager.getMediaCore().isSystemCameraUsed()) {
            YYCamera.getInstance().switchCamera();
        } else {
            CameraBehavior camera = (CameraBehavior) getTemplate().getComponent(CameraBehavior.class);
            if (camera != null) {
                camera.switchCamera(frontCamera);
            }
        }
        ((MobileLiveCore) CoreServiceLocator.getCore(MobileLiveCore.class)).setFrontCamera(frontCamera);
    }

    /**
     * Stores the new orientation for keyboard and record handling and relays out the screen for
     * it.
     */
    @Override
    public void onOrientationChanged(boolean landscape) {
        super.onOrientationChanged(landscape);
        LogUtil.info(TAG, "onConfigurationChanged");
        this.landscape = landscape;
        updateLandscapeLayout(landscape);
    }

    /**
     * Keeps the chosen mode for statistics and its text for the button, falling back to the
     * default label when the text is blank.
     */
    @Override
    public void onOpenModeSelected(int openMode, String openModeStr) {
        LogUtil.info(TAG, "onOpenModeSelected, openMode:%d, openModeStr:%s", openMode, openModeStr != null ? openModeStr : "");
        this.openMode = openMode;
        this.openModeText = openModeStr;
        if (!StringUtils.isBlank(this.openModeText)) {
            startLiveButton.setText(this.openModeText);
        } else {
            startLiveButton.setText(R.string.mobile_live_begin_open_live);
        }
    }

    /**
     * Landscape narrows the cover/title block to 300 dp and lowers it, moves the start button to
     * 80 dp and the share row to 45 dp from the bottom. Portrait restores full width and 110 dp
     * and 75 dp bottom margins, and sets the beauty row margin.
     */
    private void updateLandscapeLayout(boolean landscape) {
        if (landscape) {
            screenSwitchButton.setImageResource(R.drawable.mobile_livepreview_switch_prot_selector);
            RelativeLayout.LayoutParams coverAndTitleLayoutParams = (RelativeLayout.LayoutParams) coverAndTitleLayout.getLayoutParams();
            coverAndTitleLayoutParams.topMargin = (int) DensityUtils.dpToPx(30F, getContext());
            coverAndTitleLayoutParams.width = (int) DensityUtils.dpToPx(300F, getContext());
            coverAndTitleLayout.setLayoutParams(coverAndTitleLayoutParams);
            titleInput.setHintTextColor(getResources().getColor(R.color.social_color_9_transparent_50));
            titleInput.setCursorVisible(false);
            RelativeLayout.LayoutParams startLiveButtonLayoutParams = (RelativeLayout.LayoutParams) startLiveButton.getLayoutParams();
            startLiveButtonLayoutParams.bottomMargin = (int) DensityUtils.dpToPx(80F, getContext());
            startLiveButton.setLayoutParams(startLiveButtonLayoutParams);
            RelativeLayout.LayoutParams shareLayoutLayoutParams = (RelativeLayout.LayoutParams) shareLayout.getLayoutParams();
            shareLayoutLayoutParams.bottomMargin = (int) DensityUtils.dpToPx(45F, getContext());
            shareLayout.setLayoutParams(shareLayoutLayoutParams);
            ((StatisticCore) CoreManager.getCore(StatisticCore.class)).reportEvent(CoreManager.getAuthCore().getUserId(), "51301", "0022");
        } else {
            screenSwitchButton.setImageResource(R.drawable.mobile_livepreview_switch_land_selector);
            RelativeLayout.LayoutParams coverAndTitleLayoutParams = (RelativeLayout.LayoutParams) coverAndTitleLayout.getLayoutParams();
            coverAndTitleLayoutParams.topMargin = (int) DensityUtils.dpToPx(80F, getContext());
            coverAndTitleLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            coverAndTitleLayout.setLayoutParams(coverAndTitleLayoutParams);
            RelativeLayout.LayoutParams startLiveButtonLayoutParams = (RelativeLayout.LayoutParams) startLiveButton.getLayoutParams();
            startLiveButtonLayoutParams.bottomMargin = (int) DensityUtils.dpToPx(110F, getContext());
            startLiveButton.setLayoutParams(startLiveButtonLayoutParams);
            RelativeLayout.LayoutParams beautyLiveModeLayoutParams = (RelativeLayout.LayoutParams) beautyLiveModeLayout.getLayoutParams();
            beautyLiveModeLayoutParams.bottomMargin = (int) DensityUtils.dpToPx(10F, getContext());
            beautyLiveModeLayout.setLayoutParams(beautyLiveModeLayoutParams);
            RelativeLayout.LayoutParams shareLayoutLayoutParams = (RelativeLayout.LayoutParams) shareLayout.getLayoutParams();
            shareLayoutLayoutParams.bottomMargin = (int) DensityUtils.dpToPx(75F, getContext());
            shareLayout.setLayoutParams(shareLayoutLayoutParams);

            ((StatisticCore) CoreManager.getCore(StatisticCore.class)).reportEvent(CoreManager.getAuthCore().getUserId(), "51301", "0021");
        }
    }

    /**
     * Only result 1 enables the business entry. The tip shows when not yet seen and while the
     * location tip is hidden, since the location paths hide the business tip while their tip is
     * up. The business state is set to 1.
     */
    @CoreEvent(coreClientClass = BusinessPermissionEvent.class)
    public void onReceiveBusinessPermission(int result) {
        LogUtil.info(TAG, "onReceiveBusinessPermission result=" + result);
        if (result == 1) {
            businessPermission = true;
            businessEnterButton.setVisibility(View.VISIBLE);
            if (!SharedPrefHelper.getInstance().getBoolean(PREF_KEY_BUSINESS_TIPS, false) &&
                    locationTip != null && !locationTip.isShown()) {
                businessTip.setVisibility(View.VISIBLE);
            }
            ((BusinessCore) CoreManager.getCore(BusinessCore.class)).setBusinessState(CoreManager.getAuthCore().getUserId(), 1);
        }
    }

    /**
     * The product count shows only for a positive total while the activity is in the foreground
     * and not finishing; otherwise it is hidden. Any error is logged.
     */
    @CoreEvent(coreClientClass = IBusinessClient.class)
    public void onReceiveShelvesList(List<BusinessGoodsInfo> infoList, long total) {
        LogUtil.info(TAG, "onReceiveShelvesList total=" + total);
        try {
            if (total <= 0 || getActivity().isFinishing() || !LiveBaseActivity.isForeground()) {
                productCount.setVisibility(View.GONE);
            } else {
                productCount.setVisibility(View.VISIBLE);
                productCount.setText(String.valueOf(total));
            }
        } catch (Throwable t) {
            LogUtil.error(this, t);
        }
    }

    /**
     * On success applyLocation sets status 1 and this then sets it to 0, so onStart and
     * requestAnchorAuth read the cache again each time. An empty cache gives 3 and an exception
     * gives 4.
     */
    private void updateLocationFromCache() {
        try {
            LocationData locationData = CoreApiManager.getInstance().getApi(LocationApi.class).getPersistCacheLocation();
            if (locationData != null) {
                LogUtil.info("MobileLivePreview", "Location/  last update LSBCache Time:" + locationData.timeStr);
                applyLocation(locationData);
                locationInfo.status = 0;
            } else {
                locationInfo.status = 3;
            }
        } catch (Exception e) {
            LogUtil.error(this, e);
            locationInfo.status = 4;
        }
    }

    /**
     * Builds a fresh LocationInfo and replaces the field only if every step succeeds; a throw
     * leaves the previous value. An empty address falls back to the default local string. The
     * label update is posted to the handler and reads the field when it runs.
     */
    private void applyLocation(LocationData location) {
        if (location == null) {
            LogUtil.warn(this, "BDLocation null ");
        } else {
            try {
                LocationInfo locationInfo = new LocationInfo();
                locationInfo.address = location.addr;
                locationInfo.country = location.country;
                locationInfo.province = location.province;
                locationInfo.city = location.city;
                locationInfo.district = location.district;
                locationInfo.street = location.street;
                locationInfo.latitude = location.latitude;
                locationInfo.longitude = location.longitude;
                locationInfo.valid = true;
                final String province = locationInfo.province;
                final String city = locationInfo.city;

                // With a province known, the address is shortened. Ordinary cities give the
                // province alone when it equals the city, else province and city. Cities whose
                // name contains one of three listed names add the district: province and district
                // when equal, else province, city and district.
                if (locationInfo.province != null && locationInfo.province.length() > 0) {
                    locationInfo.address =
                            (locationInfo.city != null &&
                                    (locationInfo.city.contains("广州") || locationInfo.city.contains("上海") || locationInfo.city.contains("北京"))) ?
                                    (location.province.equals(location.city) ? location.province + " " + location.district : location.province + " " + location.city + " " + location.district) :
                                    (location.province.equals(location.city) ? location.city : location.province + " " + location.city);
                }
                // validity comes from the location error code, not from whether fields were
                // filled.
                locationInfo.valid = ((LocationValidator) CoreManager.getCore(LocationValidator.class)).isValidErrorCode(location.type);

                LogUtil.info("MobileLivePreview", "locationInfo : " + locationInfo.toString());
                LogUtil.info("MobileLivePreview", "time : " + location.timeStr + " error code : " + location.type);

                MobileLivePreview.this.locationInfo = locationInfo;
                MobileLivePreview.this.locationInfo.errorCode = location.type;
                MobileLivePreview.this.locationInfo.status = 1;
                if (MobileLivePreview.this.locationInfo.address == null || MobileLivePreview.this.locationInfo.address.length() == 0) {
                    MobileLivePreview.this.locationInfo.address = getString(R.string.mobile_live_local_default);
                }

            } catch (Throwable e) {
                LogUtil.error(this, e);
            }

            // A known city turns the label on only when location is enabled. No city switches
            // location off and saves that, so the location choice persists as off until the user
            // turns it on again.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (locationInfo.city != null && locationInfo.city.length() > 0) {
                            locationCity = locationInfo.city;
                            if (locationEnabled) {
                                if (!TextUtils.isEmpty(locationInfo.city)) {
                                    locationView.setText(locationInfo.city);
                                    locationView.setBackgroundResource(R.drawable.bg_mobile_live_preview_location);
                                    locationView.setCompoundDrawablesWithIntrinsicBounds(
                                            R.drawable.mobilelive_location_open, 0, 0, 0);
                                    locationTip.setVisibility(View.INVISIBLE);
                                    if (!SharedPrefHelper.getInstance().getBoolean(PREF_KEY_BUSINESS_TIPS, false) && businessPermission) {
                                        businessTip.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    locationView.setBackgroundDrawable(null);
                                    locationView.setCompoundDrawablesWithIntrinsicBounds(
                                            R.drawable.mobilelive_location_close, 0, 0, 0);
                                }
                            } else {
                                locationView.setBackgroundDrawable(null);
                                locationView.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.mobilelive_location_close, 0, 0, 0);
                            }
                        } else {
                            locationView.setBackgroundDrawable(null);
                            locationView.setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.mobilelive_location_close, 0, 0, 0);
                            locationEnabled = false;
                            SharedPrefHelper.getInstance().putBoolean(PREF_KEY_SHARE_LOCATION, locationEnabled);
                        }
                    } catch (Throwable e) {
                        LogUtil.error(this, e);
                    }
                }
            });

        }
    }

    /**
     * Hides the cover/title block and the whole preview view while another page covers this one,
     * and shows both again afterwards.
     */
    @Override
    public void onFragmentVisiable(boolean covered) {
        if(coverAndTitleLayout != null) {
            coverAndTitleLayout.setVisibility(covered ? View.GONE : View.VISIBLE);
        }
        setPreviewCovered(covered);
    }

    /**
     * Shows the selected game's name and icon on the game picker row and closes the picker dialog.
     */
    @CoreEvent(coreClientClass = IYYConnectorClient.class)
    public void onScreenCapGameSelected() {
        ScreenCaptureGame game = ((ScreenCaptureCore) CoreManager.getCore(ScreenCaptureCore.class)).getSelectedGame();
        LogUtil.info(TAG, "onScreenCapGameSelected : " + game.gameId + "," + game.gameName);
        gameSelectText.setText(game.gameName);
        gameSelectText.setTextColor(Color.WHITE);
        gameSelectIcon.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().loadImage(game.gameIcon, gameSelectIcon, ImageOptions.getGameIcon(), 0);
        ((LiveBaseActivity) getActivity()).getDialogLinkManager().dismissDialog();
    }

    /**
     * Hides or shows the whole preview root view.
     */
    private void setPreviewCovered(boolean covered) {
        if(covered) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plays the beauty filter animation on its background view and makes that view visible; called
     * once at the start of the beauty tip animation.
     */
    private void playBeautyFilterAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.beauty_filter_animation);
        beautyFilterBackground.setAnimation(animation);
        beautyFilterBackground.startAnimation(animation);
        beautyFilterBackground.setVisibility(View.VISIBLE);
    }
}
