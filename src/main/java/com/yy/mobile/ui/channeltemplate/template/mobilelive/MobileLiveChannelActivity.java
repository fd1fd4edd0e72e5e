/*
 * Runs the mobile-live channel screen on top of the channel template activity: it resolves the
 * anchor from the launching intent, then reacts to core events (methods marked CoreEvent) and
 * activity results by showing template components, dialogs or toasts. Two pieces of state link
 * separate callbacks: screenCapTimeoutTask is armed after a QR scan and cancelled by the
 * screen-capture callbacks, and panelRefreshPending is set when returning from Wi-Fi settings and
 * consumed in onResume. onCreate sends LIVEROOM_ENTER through Small and onDestroy sends the
 * matching LIVEROOM_EXIT.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.duowan.mobile.entlive.R;
import com.yy.android.small.Small;
import com.yy.live.camera.event.CameraStateEvent;
import com.yy.live.camera.helper.CameraHelperHolder;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.liveapi.stats.StatsApi;
import com.yy.mobile.liveapi.game.GameCategoryCore;
import com.yy.mobile.sdkwrapper.login.LoginSdk;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.IPopupComponent;
import com.yy.mobile.ui.channeltemplate.ChannelTemplateActivity;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.DoubleDeviceOpenLiveConnectionPanelComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLivePluginFrameComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveYiQiBoAcceptComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveYiQiBoConnectingComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveYiQiBoEntryComponent;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.DialogLinkManagerDecorator;
import com.yy.mobile.util.KeyboardUtil;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.taskexecutor.TaskExecutor;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.doubledevice.IDoubleDeviceClient;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.lianmai.LianMaiCoreExt;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.model.MobileLiveModelManager;
import com.garvato.core.transchannellianmai.ITransChannelLianMaiClient;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore;
import com.garvato.core.transchannellianmai.TransChannelLianMaiProtocols;
import com.garvato.core.yyconnector.IYYConnectorClient;

import java.util.List;

/**
 * Registered under this ARouter path, so navigation by the path opens this activity.
 */
@Route(path = "/MobileLive/PreViewPage")
public class MobileLiveChannelActivity extends ChannelTemplateActivity {
    /**
     * Intent extra keys read here: the anchor id as a long defaulting to 0, and the program id as
     * a string that is only applied when present.
     */
    public static final String ANCHOR_ID_EXTRA = "anchor_id";
    public static final String PROGRAM_ID_EXTRA = "program_id";

    public static final String IS_CAMERA_FRONT_EXTRA = "is_camera_front";
    public static final String CHANNEL_TYPE_EXTRA = "channel_type";

    /**
     * Set to true only after a REQUEST_VIDEO_RECORD result of RESULT_OK, together with the result
     * code and data intent stored under the two keys below.
     */
    public static final String VIDEO_RECORD_PERMISSION_EXTRA = "video_record_permission"; // 开直播权限控制

    public static final String VIDEO_RECORD_RESULT_EXTRA = "video_record_result"; // 开直播权限控制
    public static final String VIDEO_RECORD_INTENT_EXTRA = "video_record_intent"; // 开直播权限控制

    public static final String SCREEN_SHOT_EXTRA = "mobile_live_screen_shot"; //截屏图标
    public static final String VIDEO_ORIENTATION_EXTRA = "video_orientation"; //视频画面方向

    /**
     * Request codes matched in onActivityResult; REQUEST_WIFI_SETTINGS is also the code the Wi-Fi
     * dialog's OK handler launches settings with.
     */
    public static final int REQUEST_VIDEO_RECORD = 10;
    public static final int REQUEST_QRCODE_SCAN = 101;
    public static final int REQUEST_WIFI_SETTINGS = 102;

    /**
     * Guards showLeaveTips so the leave toast is scheduled at most once per activity instance.
     */
    private boolean leaveTipShown;

    /**
     * Created lazily by showSetWifiDialog and reused for later calls; the REQUEST_WIFI_SETTINGS
     * result dismisses it, which relies on that dialog having been created first.
     */
    private DialogLinkManagerDecorator wifiDialog;

    /**
     * Posted 10 s after a QR scan starts a screen-capture request; if neither an error in
     * onScreenCapStartRsp nor onScreenCapGetUid removes it first, it shows a timeout toast and
     * closes the dialog helper's dialog.
     */
    private Runnable screenCapTimeoutTask = new Runnable() {
        @Override
        public void run() {

            showToast(R.string.mobile_live_pcscreen_cap_timeout);
            if (getDialogHelper().isShowing()) getDialogHelper().dismiss();

        }
    };

    /**
     * Set when the Wi-Fi settings screen returns on network type 1; onResume clears it and shows
     * the double-device panel, so the panel is only shown once the activity is resumed.
     */
    private boolean panelRefreshPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Broadcasts CameraStateEvent(false) on the camera helper's event bus as the screen is
        // created.
        CameraHelperHolder.eventBus.post(new CameraStateEvent(false));

        Small.startAction(new Intent("LIVEROOM_ENTER"), this);

        loadFreeDataGuidePolicy();
    }

    @Override
    public void requestChannelInfo() {
        // A missing extra gives 0, which finishes preparation at once as a failure with zero sid
        // and ssid; the current user's own id also finishes at once; any other anchor only
        // triggers requestMobileLive and this method does not call handlePrepareFinish itself.
        long anchorId = getIntent().getLongExtra(ANCHOR_ID_EXTRA, 0);
        if (anchorId == 0) {
            handlePrepareFinish(false, 0, 0);
        } else {
            // Set before the own-or-other branch so both paths see the anchor uid in the core.
            ICoreManagerBase.getCore(IMobileLiveCore.class).setAnchorUid(anchorId);

            if (anchorId != LoginUtil.getCurrentUid()) {
                // 非自己开播时要请求相关信息
                ICoreManagerBase.getCore(IMobileLiveCore.class).requestMobileLive(anchorId);
            } else {
                handlePrepareFinish(false, 0, 0);
            }
        }
    }

    @Override
    public void handlePrepareFinish(boolean isSucceed, long sid, long ssid) {
        super.handlePrepareFinish(isSucceed, sid, ssid);
        if (getIntent().hasExtra(PROGRAM_ID_EXTRA)) {
            String programId = getIntent().getStringExtra(PROGRAM_ID_EXTRA);
            ICoreManagerBase.getCore(IMobileLiveCore.class).setProgramId(programId);
        }
        // Fallback for when the core still holds 0: the intent extra is applied, which itself
        // defaults to 0, so with no anchor extra the uid simply stays 0.
        long uid = ICoreManagerBase.getCore(IMobileLiveCore.class).getMobileLiveInfo().anchorUid;
        if (uid == 0) {
            ICoreManagerBase.getCore(IMobileLiveCore.class).setAnchorUid(getIntent().getLongExtra(ANCHOR_ID_EXTRA, 0));
        }

        // The model type comes from the "mobile_live_type" int extra, defaulting to 0 when absent.
        MobileLiveModelManager.getInstance().createModel(getIntent().getIntExtra("mobile_live_type", 0));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.info(this, "requestCode=" + requestCode + " resultCode=" + resultCode);
        // Request code 3 is forwarded to every component whose fragment id is mobile_live_preview;
        // when the template, its component manager or the component list is missing or empty, the
        // result is dropped.
        if (requestCode == 3 && template != null && template.getComponentManager() != null) {
            List<IComponent> components = template.getComponentManager().getComponents();
            if (components != null && components.size() > 0) {
                for (IComponent component : components) {
                    if (component != null && component.getFragment().getId() == R.id.mobile_live_preview) {
                        component.getFragment().onActivityResult(requestCode, resultCode, data);
                    }
                }
            }


        } else if (requestCode == REQUEST_QRCODE_SCAN) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // The scan result carries the connector guid under "pc_connector_guid"; a null
                    // data intent or bundle does nothing, while an empty or missing guid shows the
                    // QR failure toast.
                    String key = bundle.getString("pc_connector_guid");

                    if (!StringUtil.isEmpty(key)) {
                        Logger2.info(this, "qrcode parse guid : " + key);

                        // The dialog is made non-cancelable and the 10 000 ms timeout is posted
                        // before the request, so the response callbacks always have a task to
                        // remove.
                        getDialogHelper().setCancelable(false);
                        getHandler().postDelayed(screenCapTimeoutTask, 10 * 1000);

                        // With a selected game the start request includes that game's id,
                        // otherwise the plain request is sent; both pass the login OTP for
                        // "yymand".
                        if (ICoreManagerBase.getCore(GameCategoryCore.class).getSelectedGame() != null) {
                            ICoreManagerBase.getCore(GameCategoryCore.class).requestScreenCapStartForGame(key, LoginSdk.SessionHolder.getInstance().getOTP("yymand"), ICoreManagerBase.getCore(GameCategoryCore.class).getSelectedGame().id);
                        } else {
                            ICoreManagerBase.getCore(GameCategoryCore.class).requestScreenCapStart(key, LoginSdk.SessionHolder.getInstance().getOTP("yymand"));
                        }
                    } else {
                        showToastWithDuration(R.string.mobile_live_qrcode_faile, Toast.LENGTH_LONG);
                    }
                }
            }

        } else if (requestCode == REQUEST_VIDEO_RECORD) {
            // Only RESULT_OK stores the result code and data into this activity's own intent and
            // notifies onStartLiveNotify; any other result leaves the intent unchanged.
            if (resultCode == Activity.RESULT_OK) {
                getIntent().putExtra(VIDEO_RECORD_RESULT_EXTRA, resultCode);
                getIntent().putExtra(VIDEO_RECORD_INTENT_EXTRA, data);
                getIntent().putExtra(VIDEO_RECORD_PERMISSION_EXTRA, true);
                ICoreManagerBase.notifyClients(IMobileLiveClient.class, "onStartLiveNotify");
            }

        } else if (requestCode == REQUEST_WIFI_SETTINGS) {
            // Only network type 1 dismisses the dialog and defers the panel to onResume; any other
            // type leaves the Wi-Fi dialog open.
            if (NetworkUtil.getNetworkType(MobileLiveChannelActivity.this) == 1) {
                panelRefreshPending = true;
                wifiDialog.dismissDialog();

            }

        }

    }

    @CoreEvent(value = IMobileLiveClient.class)
    public void onShowPersonPagerInMobileLive(long uid, int customType) {
        // Navigates to the personal-center route built from uid, then schedules the one-time leave
        // tip.
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).navTo(this, "garvato://PersonalCenter/" + uid);
        showLeaveTips();
        Logger2.info(this, "onShowPersonPagerInMobileLive/uid=" + uid);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Consumes the flag set by the Wi-Fi settings result so the panel is shown once per
        // return.
        if (panelRefreshPending) {
            panelRefreshPending = false;
            showDoubleDevicePanel();
        }

        // When the trans-channel core reports not being in a channel, the stored request uid and
        // channel ids are replayed through onReceiveTransLianMaiReqPush, which decides whether
        // anything is shown.
        if (!ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isInChannel()) {

            onReceiveTransLianMaiReqPush(ICoreManagerBase.getCore(TransChannelLianMaiCore.class).getRequestInfo().uid.longValue(), ICoreManagerBase.getCore(TransChannelLianMaiCore.class).getRequestInfo().topCid.longValue(), ICoreManagerBase.getCore(TransChannelLianMaiCore.class).getRequestInfo().subCid.longValue());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the plugin frame component's static instance before the exit action is sent.
        MobileLivePluginFrameComponent.resetInstance();
        Small.startAction(new Intent("LIVEROOM_EXIT"), this);
    }


    public void showLeaveTips() {
        if (!leaveTipShown) {
            leaveTipShown = true;
            // The toast is delayed 1000 ms and uses the AppConfig context rather than this
            // activity as its context.
            TaskExecutor.runDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppConfig.getInstance().getContext(), R.string.mobile_live_leave_tips, Toast.LENGTH_LONG).show();
                }
            }, 1000);
        }
    }

    @CoreEvent(value = IYYConnectorClient.class)
    public void onScreenCapStartRsp(int errCode) {
        Logger2.info(this, "onScreenCapStartRsp result : " + errCode);
        // Only non-zero error codes end the wait by dismissing the dialog and cancelling the
        // timeout; code 0 keeps waiting for onScreenCapGetUid.
        if (errCode != 0) {
            if (getDialogHelper().isShowing()) getDialogHelper().dismiss();
            getHandler().removeCallbacks(screenCapTimeoutTask);
        }
    }

    @CoreEvent(value = IYYConnectorClient.class)
    public void onScreenCapGetUid(long uid) {
        Logger2.info(this, "onScreenCapGetUid uid : " + uid);
        // Receiving the uid ends the wait unconditionally, so the timeout toast cannot appear
        // afterwards.
        if (getDialogHelper().isShowing()) getDialogHelper().dismiss();
        getHandler().removeCallbacks(screenCapTimeoutTask);

    }

    @CoreEvent(value = ILianMaiClient.class)
    public void onInviteeRespondLianMai(long opType, long subType, long seqId, long inviteeUid, long result, String inviteeReason) {
        // Only result 1 is handled: reason "1" stays silent when lian mai is allowed and otherwise
        // shows the no-auth hint, while any other reason shows the refusal hint; other result
        // values show nothing.
        if (1 == result) {
            String errorHint;
            if (inviteeReason.equals("1")) {
                // Casts the ILianMaiCore instance to LianMaiCoreExt to reach isLianMaiAllowed.
                if (((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).isLianMaiAllowed()) {
                    return;
                }
                errorHint = getString(R.string.no_lianmai_auth_reason_5);
            } else {
                errorHint = getString(R.string.lianmai_invite_refuse);
            }
            showToast(errorHint);
        }
    }

    @CoreEvent(value = IMobileLiveClient.class)
    public void showSetWifiDialog(final int resId) {
        Logger2.info(this, "showSetWifiDialog");
        if (wifiDialog == null) {
            wifiDialog = new DialogLinkManagerDecorator(MobileLiveChannelActivity.this);
        }

        // Shows resId as the message with a go-to-settings button and a cancel button; the
        // listener below handles both buttons.
        wifiDialog.showContentMessageOkCancelDialog(getString(resId), getString(R.string.mobile_live_go_to_set),
                getString(R.string.str_cancel), false, false, true, false, new DialogLinkManager.OkCancelDialogListener() {
                    @Override
                    public void onCancel() {
                        // Cancel sets room mode 3 when StatsApi is available, the same value
                        // showDoubleDevicePanel falls back to, then closes the dialog.
                        StatsApi statsApi = ICoreManagerBase.getCore(StatsApi.class);
                        if (statsApi != null) statsApi.setRoomMode(3);
                        wifiDialog.dismissDialog();
                    }

                    @Override
                    public void onOk() {
                        // Tries the Wi-Fi settings screen first; if starting it throws, it falls
                        // back to the wireless settings screen with the same request code, so
                        // onActivityResult treats both alike; a second failure is only logged.
                        boolean isActivitySuccess = true;
                        try {
                            Intent wireless = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            Logger2.info("ChannelTemplateActivity", "showSetWifiDialog ACTION_WIFI_SETTINGS");
                            startActivityForResult(wireless, REQUEST_WIFI_SETTINGS);
                        } catch (Exception e) {
                            isActivitySuccess = false;
                            Logger2.error("ChannelTemplateActivity", "showSetWifiDialog ACTION_WIFI_SETTINGS error, e:%s", e.toString());
                        }

                        // 打开 WiFi 设置失败时改为打开无线设置
                        if (!isActivitySuccess) {
                            try {
                                Intent wirelessWireless = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                Logger2.info("ChannelTemplateActivity", "showSetWifiDialog ACTION_WIRELESS_SETTINGS");
                                startActivityForResult(wirelessWireless, REQUEST_WIFI_SETTINGS);
                            } catch (Exception e) {
                                Logger2.error("ChannelTemplateActivity", "showSetWifiDialog ACTION_WIRELESS_SETTINGS error, e:%s", e.toString());
                            }
                        }
                    }
                });
    }

    @CoreEvent(value = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        Logger2.info("DoubleDeviceOpenLiveConnectionPanelComponent", "onJoinChannelSuccess in activity");
        // On joining a channel the connection panel is shown with reason 11, only when the
        // template holds that component.
        if (template != null && template.getComponent(DoubleDeviceOpenLiveConnectionPanelComponent.class) != null) {
            Logger2.info("DoubleDeviceOpenLiveConnectionPanelComponent", "show panel in activity");
            Bundle bundle = new Bundle();
            bundle.putInt("THE_REASON_TO_SHOW_COMPONENT", 11);
            template.getComponent(DoubleDeviceOpenLiveConnectionPanelComponent.class).show(bundle);
        }
    }

    @CoreEvent(value = IDoubleDeviceClient.class)
    public void onRtmpClientCloseConnectForException() {

        // The dialog message ends up as the device-and-mobile message in double open mode and the
        // assistant-and-mobile message otherwise, including when StatsApi is null; the initial
        // assignment is always replaced.
        final DialogLinkManager dialog = new DialogLinkManager(MobileLiveChannelActivity.this);
        StatsApi statsApi = ICoreManagerBase.getCore(StatsApi.class);
        int contentResId = R.string.mobile_live_check_device_and_mobile_in_one_wifi;
        if (statsApi != null && statsApi.isOpenModeDouble()) {
            contentResId = R.string.mobile_live_check_device_and_mobile_in_one_wifi;
        } else {
            contentResId = R.string.mobile_live_check_yy_assist_and_mobile_in_one_wifi;
        }
        dialog.showOkDialog(getString(R.string.mobile_live_connect_broken), getString(contentResId), getString(R.string.str_i_know), false, false, new DialogLinkManager.OkDialogListener() {
            @Override
            public void onOk() {
                // The OK handler closes the dialog it belongs to.
                dialog.dismiss();
            }
        });
    }


    /**
     * Passes the current room mode, or 3 when StatsApi is unavailable, to the connection panel as
     * its show reason.
     */
    private void showDoubleDevicePanel() {
        StatsApi statsApi = ICoreManagerBase.getCore(StatsApi.class);
        int status;

        if (statsApi != null)
            status = statsApi.getRoomMode();
        else status = 3;

        if (template != null && template.getComponent(DoubleDeviceOpenLiveConnectionPanelComponent.class) != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("THE_REASON_TO_SHOW_COMPONENT", status);
            template.getComponent(DoubleDeviceOpenLiveConnectionPanelComponent.class).show(bundle);
        }
    }

    @CoreEvent(value = ITransChannelLianMaiClient.class)
    public void hideSoftKeyboard() {
        Logger2.info("ChannelTemplateActivity", "hideSoftKeyboard");
        // Hides the keyboard after 300 ms and only when some view currently has focus.
        TaskExecutor.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (MobileLiveChannelActivity.this.getCurrentFocus() != null) {
                    KeyboardUtil.hideKeyboard(MobileLiveChannelActivity.this, MobileLiveChannelActivity.this.getCurrentFocus());
                }
            }
        }, 300);
    }


    @CoreEvent(value = ITransChannelLianMaiClient.class)
    public void onReceiveTransLianMaiReqPush(long targetUid, long targetTopCid, long targetSubCid) {
        Logger2.info("ChannelTemplateActivity", "show accept component onReceiveTransLianMaiReqPush : targetUid=" + targetUid + " , targetTopCid=" + targetTopCid + " , targetSubCid=" + targetSubCid);
        // Checks run in order: template and live config must exist; single or double open mode is
        // ignored; otherwise the accept component must exist, the live must have started and the
        // config must not be audio-only.
        LiveConfig liveConfig = (LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig();
        if (template != null && liveConfig != null) {

            StatsApi statsApi = ICoreManagerBase.getCore(StatsApi.class);
            if (statsApi != null && (statsApi.isOpenModeSingle() || statsApi.isOpenModeDouble())) {
                Logger2.info("ChannelTemplateActivity", "is double device so return");
            } else if (template.getComponent(MobileLiveYiQiBoAcceptComponent.class) != null && ICoreManagerBase.getCore(IMobileLiveCore.class).isLiveStarted() && !liveConfig.isAudioOnly()) {

                Bundle bundle = new Bundle();

                bundle.putLong("TRANS_TARGET_UID", targetUid);
                bundle.putLong("TRANS_TARGET_TOPCID", targetTopCid);
                bundle.putLong("TRANS_TARGET_SUBCID", targetSubCid);

                // The accept component receives the target uid and both channel ids, then the
                // entry component is hidden so the two are not shown together.
                template.getComponent(MobileLiveYiQiBoAcceptComponent.class).show(bundle);

                hideYiQiBoEntry();
            } else {
                Logger2.warn("ChannelTemplateActivity", "return");
            }

        } else {
            Logger2.warn("ChannelTemplateActivity", "config is null or template is null");
        }

    }

    /**
     * Hides the entry component only when the template holds it and it is currently showing.
     */
    private void hideYiQiBoEntry() {

        if (template != null) {
            MobileLiveYiQiBoEntryComponent component = template.getComponent(MobileLiveYiQiBoEntryComponent.class);
            if (component != null && component.isShowing()) {
                component.hideSelf();
            }
        }
    }

    @CoreEvent(value = ITransChannelLianMaiClient.class)
    public void showMobileLiveYiQiBoConnectingComponent(TransChannelLianMaiProtocols.LianMaiAnchorInfo target, int countDownTime) {

        Logger2.info("ChannelTemplateActivity", "show connecting component");

        // The bundle is built before the checks; it carries target ids, logo, name and the
        // countdown time as received.
        Bundle bundle = new Bundle();

        bundle.putLong("TRANS_TARGET_UID", target.uid.longValue());
        bundle.putLong("TRANS_TARGET_TOPCID", target.topCid.longValue());
        bundle.putLong("TRANS_TARGET_SUBCID", target.subCid.longValue());
        bundle.putString("TRANS_TARGET_LOGO_URL", target.logoUrl);
        bundle.putString("TRANS_TARGET_NAME", target.name);
        bundle.putInt("TRANS_TARGET_COUNT_DOWN_TIME", countDownTime);

        if (template != null && template.getComponent(MobileLiveYiQiBoConnectingComponent.class) != null) {

            // Shown only when the connecting component exists and the live has started; otherwise
            // the event is dropped.
            if (ICoreManagerBase.getCore(IMobileLiveCore.class).isLiveStarted()) {
                template.getComponent(MobileLiveYiQiBoConnectingComponent.class).show(bundle);
            }
        }
    }

}
