/*
 * Runs the preview screen shown before a commentated broadcast starts: it inflates the layout,
 * wires the quit, camera-switch, start and rules controls, and pushes battery level and charging
 * state into the mobile live core through a receiver. Starting goes through startLiveRunnable,
 * posted with a 500 ms delay. After the network and camera checks pass, it shows a countdown
 * component and sends an anchor auth request built from the title field and two ids in the
 * activity intent. onAuthResult either copies the granted channel into the intent and asks the
 * hosting activity to prepare it, or restores the start button. The receiver is registered in
 * onCreateView and unregistered in onDestroyView, and the auth helper is released in onDestroy.
 */
package com.yy.mobile.ui.mshowlive.mobilelive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.sdkwrapper.video.camera.YYCamera;
import com.yy.mobile.ui.auth.AuthResultListener;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.ChannelSectionTemplate;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.auth.AnchorAuthHelper;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.auth.AnchorAuthHelperImpl;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.MobileLiveBehavior2;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveCountdown;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.presenter.MobileLivePreviewShareUtils;
import com.yy.mobile.ui.mshowlive.MobileLiveMShowActivity;
import com.yy.mobile.ui.mshowlive.LiveShowComponent;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.media.LiveMediaCoreApi;
import com.garvato.core.mobilelive.AnchorAuthParam;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.MobileLiveConstant;
import com.garvato.core.mobilelive.AnchorAuthResult;
import com.garvato.core.sensitivewords.ISensitiveWordsCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.UserInfo;

/**
 * 解说cba开直播调度层实现
 */
public class MobileLiveMShowPreview extends Component implements View.OnClickListener, AuthResultListener {
    public static final String TAG = "MobileLiveMShowPreview";

    public static final String EXTRA_START_FROM_ANCHOR_PER = "EXTRA_START_FROM_ANCHOR_PER";
    public static final String PREF_AUTH_REAL_NAME_TIPS_SHOWN = "PREF_AUTH_REAL_NAME_TIPS_SHOWN";
    public static final int RESULT_OK_CODE = 1;
    public static final int RESULT_FAIL_CODE = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_FOUR = 4;
    public static final String TAKE_PIC_LOCAL_PATH_KEY = "take_pic_local_path_key";
    public static final String TAKE_PIC_WEB_PATH_KEY = "take_pic_web_path_key";
    public static final String MOBILE_LIVE_TITLE_KEY = "mobile_live_title_key";

    /**
     * Passed to setSoftInputMode on the window once auth succeeds.
     */
    private static final int SCREEN_ORIENTATION_FLAG = 18;
    private static final int MAX_TITLE_LENGTH = 100;
    public static final long YEAR_HOURS = 8760; // 365*24

    private static final int REQUEST_CODE_BIND = 10;

    // 微信、微博、地理信息的是否选中存储key
    private static final String PERF_KEY_SHARE_WECHAT = "PERF_CAMERA_SHARE_WECHAT";
    private static final String PERF_KEY_SHARE_WEIBO = "PERF_CAMERA_SHARE_WEIBO";
    private static final String PERF_KEY_SHARE_LOCATION = "PERF_CAMERA_SHARE_LOCATION";

    private static final String PERF_KEY_BUSINESS_TIPS = "PERF_BUSINESS_TIPS";

    /**
     * Starts as true, is set back to true in onCreateView, and flips on each accepted
     * camera-switch click.
     */
    private boolean isFrontCamera = true;
    /**
     * Keeps register and unregister paired, because unregistering a receiver that is not
     * registered makes Android throw IllegalArgumentException.
     */
    private boolean isReceiverRegistered = false;
    /**
     * Debounce flag for the camera switch: a click clears it and enableSwitchRunnable sets it
     * again 1500 ms later, so clicks in between are ignored.
     */
    private boolean isSwitchEnabled = true;
    private ViewGroup previewContainer;

    private RecycleImageView quitButton;
    private TextView startLiveButton;
    private TextView rulesText;

    /**
     * Created in onCreateView with this component as its listener, so every auth request made
     * through it answers in onAuthResult. It is released in onDestroy.
     */
    private AnchorAuthHelper liveController;
    /**
     * Posted on the handler by the camera-switch click to re-open the switch after the debounce
     * delay.
     */
    private Runnable enableSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            isSwitchEnabled = true;
        }
    };

    /**
     * 电量广播
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current state arrives as soon
            // as the receiver is registered. A missing level extra is reported as 0.
            if (intent != null) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    CoreFactory.getCore(IMobileLiveCore.class).setBatteryLevel(intent.getIntExtra("level", 0));// 获得当前电量
                }
                // The status is read whatever the action is. Only CHARGING, NOT_CHARGING and
                // DISCHARGING update the core. FULL and UNKNOWN leave the last charging state in place.
                final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                        BatteryManager.BATTERY_STATUS_UNKNOWN);
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:// 线上充电
                        CoreFactory.getCore(IMobileLiveCore.class).setChargingState(1);
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        CoreFactory.getCore(IMobileLiveCore.class).setChargingState(0);
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        break;
                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Body of every start attempt, run on the handler after startLive's delay. Nothing happens
     * unless checkNetToast returns true.
     */
    private final Runnable startLiveRunnable = new Runnable() {
        @Override
        public void run() {
            if (checkNetToast()) {
                MobileLiveBehavior2 mobileLiveBehavior =
                        getComponentManager().getBehavior(MobileLiveBehavior2.class);
                // A missing behavior counts as an unavailable camera, so the failure dialog is
                // shown and a statistic event is sent instead of starting.
                if ((!(mobileLiveBehavior != null ? mobileLiveBehavior.isCameraAvailable() : false))) {
                    final String dlgValue = getString(R.string.mobile_live_camera_open_fail);
                    getLinkDialogManager().showOkDialog(dlgValue, true, new DialogLinkManager.OkDialogListener() {
                        @Override
                        public void onOk() {
                        }
                    });
                    Logger2.info(this, "dev auth " + dlgValue, new Object[0]);
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                            .sendEventStatistic(LoginUtil.getUid(), "51301", "0018");
                } else {
                    // The button label stays on this in-progress text until resetStartButton puts
                    // back the open-live string after a failed auth.
                    startLiveButton.setText("准备中...");
                    showCountdown();
                    requestAnchorAuth();
                }
            }
        }
    };

    /**
     * Handles the answer to requestAnchorAuth. A null result gets a failure dialog and a reset
     * button. A non-zero result code only resets the button.
     */
    @Override
    public void onAuthResult(AnchorAuthResult authResult) {
        Logger2.info(this, "authResult=" + authResult, new Object[0]);
        if (authResult == null) {
            getLinkDialogManager().showOkConfirmDialog("直播开启失败", "确定",
                    true, true, new DialogLinkManager.OkDialogListener() {
                        @Override
                        public void onOk() { }
                    });
            resetStartButton();
        } else if (authResult.resultCode == 0) {
            // The granted ids are written onto the activity's own intent, with the sub-channel id
            // fixed at 0, so code that reads that intent later sees the channel that was granted.
            Intent intent = getActivity().getIntent();
            intent.putExtra("program_id", authResult.getAuthProgramId());
            intent.putExtra("channel_sid", authResult.getAuthCid());
            intent.putExtra("channel_ssid", 0);
            intent.putExtra("channel_type", authResult.getAuthChannelType());

            ((MobileLiveMShowActivity) getActivity()).prepareChannel(true,
                    authResult.getAuthCid(), 0L);
            // Applied only on the success path, after the channel preparation has been requested.
            getActivity().getWindow().setSoftInputMode(SCREEN_ORIENTATION_FLAG);
        } else {
            resetStartButton();
        }
    }

    /**
     * Attaches an empty arguments bundle, so callers get an instance with no start parameters.
     */
    public static MobileLiveMShowPreview newInstance() {
        MobileLiveMShowPreview instance = new MobileLiveMShowPreview();
        Bundle arguments = new Bundle();
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = null;
        if (savedInstanceState == null) {
            bundle = getActivity().getIntent().getExtras();
        }
        previewContainer = (ViewGroup) inflater.inflate(R.layout.fragment_mshow_live_preview, container, false);
        // Only a live type of 1 is changed, to 2. Any other value is left alone.
        if (ICoreManagerBase.getCore(IMediaCore.class).getLiveType() == 1) {
            ICoreManagerBase.getCore(IMediaCore.class).setLiveType(2);
        }
        isFrontCamera = true;
        previewContainer.findViewById(R.id.camera_switch).setOnClickListener(this);
        quitButton = previewContainer.findViewById(R.id.quit_btn);
        startLiveButton = previewContainer.findViewById(R.id.start_live);
        rulesText = previewContainer.findViewById(R.id.tv_mobile_live_agree_observe_rules);
        rulesText.setText(MobileLivePreviewShareUtils.buildAgreeRulesText(getActivity()));
        rulesText.setOnClickListener(this);
        quitButton.setOnClickListener(this);
        startLiveButton.setOnClickListener(this);

        ((LiveMediaCoreApi) ICoreManagerBase.getLiveMediaCore()).setLiveType(LiveConfig.Type.DESCANT);
        // The listener is attached here, before startLive below posts the first start attempt that
        // may call requestAuth.
        liveController = new AnchorAuthHelperImpl(getActivity());
        liveController.setAuthResultListener(this);

        // The start attempt is scheduled straight away, so the preview begins the start flow
        // without a tap on the start button.
        registerBatteryReceiver();
        startLive();
        return previewContainer;
    }

    /**
     * Result data is required even for the fail code: with null data the method returns before any
     * code is checked, and no toast is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.info(this, "requestCode=" + requestCode + " resultCode=" + resultCode, new Object[0]);
        // Only request code 0 is acted on. RESULT_OK_CODE retries the auth request and
        // RESULT_FAIL_CODE shows a toast.
        if (data == null) {
            Logger2.info(this, "data = null", new Object[0]);
            return;
        }
        if (requestCode == 0) {
            if (resultCode == RESULT_OK_CODE) {
                requestAnchorAuth();
            } else if (resultCode == RESULT_FAIL_CODE) {
                toast(getString(R.string.mobile_live_bind_fail));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterBatteryReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        liveController.release();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.quit_btn:
                    Logger2.info(this, "quit...", new Object[0]);
                    // The activity is asked to finish before the quit statistic event is sent.
                    getActivity().finish();
                    CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),
                            "51301", "0003");
                    break;
                case R.id.camera_switch:
                    Logger2.info(this, "camera_switch...", new Object[0]);
                    if (isSwitchEnabled) {
                        isSwitchEnabled = false;
                        // The debounce delay is 1500 ms. For example, a second click 1 second
                        // after the first is dropped, and a click after 2 seconds is accepted.
                        getHandler().postDelayed(enableSwitchRunnable, 1500);

                        if (!isFrontCamera) {
                            isFrontCamera = true;
                        } else {
                            isFrontCamera = false;
                        }
                        // The new camera side goes both into the activity intent and into
                        // preferences under the shared front-camera key, and only then is the
                        // switch applied.
                        getActivity().getIntent().putExtra(
                                "is_camera_front", this.isFrontCamera);
                        PrefUtil.instance().putBoolean(MobileLiveConstant.KEY_CAMERA_FRONT, isFrontCamera);
                        applyCameraSwitch();
                    }
                    break;
                case R.id.start_live:
                    Logger2.info(this, "start live ...", new Object[0]);
                    startLive();
                    break;
                case R.id.tv_mobile_live_agree_observe_rules:
                    openRulesPage();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The rules page opens in the JS-enabled web view only while checkActivityValid reports the
     * activity usable.
     */
    private void openRulesPage() {
        if (checkActivityValid()) {
            CoreApiManager.getInstance()
                .getApi(NavigationUtilApi.class)
                .toJSSupportedWebView(getActivity(), getContext().getString(R.string.mobile_live_rules_url));
        }
    }

    /**
     * Errors are logged rather than rethrown, so view teardown always continues.
     */
    private void unregisterBatteryReceiver() {
        try {
            if (isReceiverRegistered) {
                getContext().unregisterReceiver(batteryReceiver);
                isReceiverRegistered = false;
            }
        } catch (Throwable e) {
            Logger2.error(this, e);
        }
    }

    /**
     * When the media core uses YYCamera, its singleton toggles the camera without being told which
     * side to use. Otherwise the behavior receives the target side explicitly.
     */
    private void applyCameraSwitch() {
        if (ICoreManagerBase.getLiveMediaCore().isUsingYYCamera()) {
            YYCamera.getInstance().switchCamera();
        } else {
            MobileLiveBehavior2 mobileLiveBehavior =
                    getComponentManager().getBehavior(MobileLiveBehavior2.class);
            if (mobileLiveBehavior != null) {
                mobileLiveBehavior.switchCamera(isFrontCamera);
            }
        }
    }

    /**
     * The filter takes only ACTION_BATTERY_CHANGED, so the receiver's action check passes for
     * every broadcast it gets here.
     */
    private void registerBatteryReceiver() {
        try {
            if (!isReceiverRegistered) {
                getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                isReceiverRegistered = true;
            }
        } catch (Throwable e) {
            Logger2.error(this, e);
        }
    }

    /**
     * Any pending attempt is removed before a new one is posted, so repeated calls collapse into
     * one run. For example, calls at 0 ms and 300 ms give a single run at 800 ms.
     */
    public void startLive() {
        try {
            getHandler().removeCallbacks(startLiveRunnable);
            getHandler().postDelayed(startLiveRunnable, 500);
        } catch (Exception e) {
            Logger2.warn(this, "startlive:" + e, new Object[0]);
        }
    }

    /**
     * Undoes showCountdown by removing the countdown under the same key and showing this component
     * again. The button label is restored even when no preview template is found.
     */
    private void resetStartButton() {
        final ChannelSectionTemplate preview = getPreviewControlIfExist();
        if (preview != null) {
            preview.removeComponent("MobileLiveCountdown");
            preview.removeUnusedComponents();
            preview.setComponentVisible(TAG,
                    true);
        }
        startLiveButton.setText(R.string.mobile_cba_live_open);
    }

    /**
     * Returns the template root only when it is a LiveShowComponent. The callers store it as a
     * ChannelSectionTemplate and skip their template work when it is null.
     */
    private LiveShowComponent getPreviewControlIfExist() {
        if (getComponentManager() != null && getComponentManager().getTemplate() != null
                && (getComponentManager().getTemplate().getRoot() instanceof LiveShowComponent)) {
            return (LiveShowComponent) getComponentManager().getTemplate().getRoot();
        }
        Logger2.info(TAG, "getPreviewControlIfExist return null", new Object[0]);
        return null;
    }

    /**
     * Adds the countdown under the key that resetStartButton removes, and hides this component by
     * its TAG.
     */
    private void showCountdown() {
        final ChannelSectionTemplate preview = getPreviewControlIfExist();
        if (preview != null) {
            preview.addComponent("MobileLiveCountdown", MobileLiveCountdown.newInstance());
            preview.setComponentVisible(TAG, false);
        }
    }

    /**
     * Builds the title and the two ids, then hands them to the auth helper. The answer comes back
     * later through onAuthResult.
     */
    private void requestAnchorAuth() {
        long programId = 0;
        long channelId = 0;
        String title = "";
        if (previewContainer != null) {
            title = ((TextView) previewContainer.findViewById(R.id.title_input)).getText().toString();
        }
        // An empty title, or one the sensitive-words core flags as highly sensitive, is replaced
        // by the default title.
        if (title == null || title.length() <= 0
                || ICoreManagerBase.getCore(ISensitiveWordsCore.class).containHighSensitiveWord(title)) {
            title = getDefaultTitle();
        }
        // The chosen title is written back into the input, so the field shows the title that was
        // actually sent.
        if (previewContainer != null) {
            ((TextView) previewContainer.findViewById(R.id.title_input)).setText(title);
        }
        Logger2.info(this, "requestAnchorAuthReq", new Object[0]);

        if (getActivity() != null && getActivity().getIntent() != null) {
            // Both ids fall back to 0 when the intent lacks the extra or there is no activity or
            // intent.
            programId = getActivity().getIntent().getLongExtra("descant_top_sid", 0);
            channelId = getActivity().getIntent().getLongExtra("descant_sub_sid", 0);
        }

        // The first argument is null, the two trailing strings are empty, and the ids are attached
        // with withSids.
        AnchorAuthParam anchorAuthParam = new AnchorAuthParam(null, title, "", "").withSids(programId, channelId);
        liveController.requestAuth(anchorAuthParam);
    }

    /**
     * The nickname comes from reserve1 when that field is non-empty, and from nickName otherwise.
     * An empty result uses the fixed default title.
     */
    private String getDefaultTitle() {
        String title = "";
        UserInfo info = ICoreManagerBase.getUserCore().getCurrentUserInfo();
        String nick = TextUtils.isEmpty(info.reserve1) ? info.nickName : info.reserve1;
        try {
            if (nick == null || nick.length() <= 0) {
                title = "解说CBA";
            } else {
                // Nicknames longer than 11 characters are cut to their first 9, then the ellipsis
                // and fixed suffix are appended. A 12-character name keeps 9 characters, and an
                // 11-character name is kept whole before the suffix.
                title = nick.length() > 11 ? nick.substring(0, 9) + "...解说CBA" : nick + "解说CBA";
            }
        } catch (Exception e) {
            Logger2.error(this, e);
        }
        return title;
    }

    /**
     * The start button margin is recomputed on every orientation change reported to this
     * component.
     */
    @Override
    public void onOrientationChanged(boolean isLandScape) {
        super.onOrientationChanged(isLandScape);
        Logger2.info(this, "onConfigurationChanged", new Object[0]);
        adjustStartButtonMargin(isLandScape);
    }

    /**
     * The bottom margin of the start button is 60 dp in landscape and 110 dp in portrait,
     * converted to pixels for the current context. This assumes the button sits in a
     * RelativeLayout.
     */
    private void adjustStartButtonMargin(boolean isLandScape) {
        if (isLandScape) {
            RelativeLayout.LayoutParams startLiveLP = (RelativeLayout.LayoutParams) startLiveButton.getLayoutParams();
            startLiveLP.bottomMargin = (int) DensityUtil.dpToPx(
                    60, getContext());
            startLiveButton.setLayoutParams(startLiveLP);
        } else {
            RelativeLayout.LayoutParams startLiveLP = (RelativeLayout.LayoutParams) startLiveButton.getLayoutParams();
            startLiveLP.bottomMargin = (int) DensityUtil.dpToPx(
                    110, getContext());
            startLiveButton.setLayoutParams(startLiveLP);
        }
    }

}
