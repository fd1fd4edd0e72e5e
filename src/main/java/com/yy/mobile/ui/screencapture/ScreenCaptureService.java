/*
 * Android service that runs one screen-capture session. onCreate stores screen metrics in
 * CaptureConfig, shows the float bar and registers for core events. onStartCommand turns the
 * projection grant carried in the intent into a MediaProjection, which starts the
 * ScreenCaptureWorker and opens the mic, then starts the bridge service. Float-bar actions,
 * orientation changes and core events then drive the recorder, mic and bar. onDestroy releases
 * everything and unregisters.
 */
package com.yy.mobile.ui.screencapture;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.MobileLiveChannelActivity;
import com.yy.mobile.ui.screencapture.capture.MicController;
import com.yy.mobile.ui.screencapture.capture.ScreenCaptureWorker;
import com.yy.mobile.ui.screencapture.ui.FloatBar;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelFlags;
import com.garvato.core.forebackground.IForeBackgroundClient;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.model.MobileLiveModelManager;

/**
 * 录屏服务
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCaptureService extends Service implements ScreenCaptureCallback {

    private static final String TAG = "ScreenCaptureService";

    /**
     * Created once from the first grant; later start commands reuse it and ignore their grant.
     */
    private MediaProjection mediaProjection;
    /**
     * Set from the start intent and updated only when the orientation actually flips.
     */
    private boolean isLandscape = true;

    private ScreenCaptureWorker recorder;
    private MicController micController;

    private FloatBar floatBar;

    /**
     * Mic state saved on entering self mode, so leaving self mode can restore it.
     */
    private boolean micWasOnBeforeSelfMode = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Logger2.info(TAG, "mkeller screecapture service is create");
        super.onCreate();
        init();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger2.info(TAG, "mkeller screecapture service is destory");
        // true also removes the foreground notification.
        stopForeground(true);

        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }

        if (null != micController) {
            micController.closeMic();
            micController = null;
        }

        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }

        if (null != floatBar) {
            floatBar.dismiss();
            floatBar = null;
        }
        // Unregistering last stops core events from reaching a service whose recorder and mic are
        // already null.
        ICoreManagerBase.removeClient(this);
    }


    private void init() {
        Logger2.info(TAG, "init()");
        initData();

        initFloatBar();

        // The permission dialog is requested only while the preference flag is still false.
        if (!PrefUtil.instance().getBoolean("mobile_live_record_permission_tip", false)) {
            ICoreManagerBase.notifyClients(IMobileLiveClient.class, "onShowRecordPermissionDialog");
        }
        // Registration routes the @CoreEvent methods below to this instance.
        ICoreManagerBase.addClient(this);
    }


    private void initFloatBar() {
        Logger2.info(TAG, "initFloatBar()");
        floatBar = new FloatBar(getApplication());
        floatBar.init();
        floatBar.setCallback(this);
        floatBar.show();
    }


    private void initData() {
        Logger2.info(TAG, "initData()");
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        CaptureConfig.screenHeight = displayMetrics.heightPixels;
        CaptureConfig.screenWidth = displayMetrics.widthPixels;
        CaptureConfig.screenDensity = displayMetrics.densityDpi;
        CaptureConfig.statusBarHeight = getStatusBarHeight(this);
        // The bar height in pixels is converted to dip and truncated to int.
        CaptureConfig.floatBarHeight = (int) DensityUtils.px2dip(getResources().getDimension(R.dimen.screen_capture_bar_height), this);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final int resultCode = intent.getIntExtra("video_record_result", 0);
        final Intent data = intent.getParcelableExtra("video_record_intent");
        isLandscape = intent.getBooleanExtra("video_orientation", true);

        Logger2.info(TAG, "onStartCommand() : resultCode=" + resultCode + "," + "isScreenLandscape=" + isLandscape);

        // If getMediaProjection returns null, capture does not start, yet the bridge is still
        // started.
        initProjection(resultCode, data);

        // The static reference is set before the bridge start request goes out.
        ScreenCaptureBridgeService.serviceInstance = this;
        startBridgeService();
        return START_NOT_STICKY;
    }


    private void initProjection(int resultCode, Intent data) {
        if (mediaProjection == null) {
            mediaProjection = ((MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE)).getMediaProjection(resultCode, data);
        }

        if (mediaProjection != null) {
            startScreenCapture(mediaProjection);
        }
    }


    /**
     * Worker and mic are created only once, but start and openMic run on every call.
     */
    public void startScreenCapture(final MediaProjection mediaProjection) {
        Logger2.info(TAG, "startScreenCapture()");
        if (recorder == null) {
            recorder = new ScreenCaptureWorker(mediaProjection, getApplication(), isLandscape);
        }
        if (null == micController) {
            micController = new MicController();
        }
        recorder.start();
        micController.openMic();
    }


    @Override
    public void onSelfMode(boolean on) {
        Logger2.info("ScreenCaptureWork", "self mode: %s", on);
        if (recorder != null) {
            ICoreManagerBase.notifyClients(IMobileLiveClient.class, "onSelfMode", on);
            // The privacy flag is only applied and broadcast when a recorder exists.
            recorder.setPrivacyMode(on);
        }

        // 自录时麦克风应该是关闭的，退出后恢复之前的状态
        if (on) {
            // Example: with the mic on, entering gives true and mute; leaving restores on.
            // Entering twice in a row stores false the second time, so leaving keeps the mic off.
            micWasOnBeforeSelfMode = micController != null && micController.isMicEnabled();
            switchMic(false);
        } else {
            switchMic(micWasOnBeforeSelfMode);
        }

        if (floatBar != null) {
            // The bar receives the negated flag.
            floatBar.setSelfModeState(!on);
        }
    }


    @Override
    public void stopLive() {
        Logger2.info(TAG, "stopLive()");

        if (floatBar != null) {
            floatBar.dismiss();
        }

        stopSelf();

        ICoreManagerBase.getLiveCore().reset();

        if (MobileLiveModelManager.getInstance().getModel() != null) {
            // The stop request is sent only when a live model exists.
            MobileLiveModelManager.getInstance().stopModelAfterRequest(17);
        }
    }


    @Override
    public void switchMic(boolean open) {
        Logger2.info(TAG, "switchMic()");
        // With no mic controller, neither the mic nor the bar icon changes.
        if (micController != null) {
            if (floatBar != null) {
                floatBar.setMicState(open);
            }
            micController.setMicEnabled(open);
        }
    }

    /**
     * Reads the internal status_bar_height resource by reflection; any failure is logged and
     * yields 0.
     */
    private int getStatusBarHeight(Context context) {
        int height = 0;
        try {
            Class<?> r = Class.forName("com.android.internal.R$dimen");
            Object objectObject = r.newInstance();
            int sbar = Integer.parseInt(r.getField("status_bar_height").get(objectObject).toString());
            height = context.getResources().getDimensionPixelSize(sbar);
        } catch (Exception e) {
            Log.e("ScreenCaptureService", "Empty Catch on getStatusBarHeight", e);
        }
        return height;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        Logger2.info("ScreenCaptureWork", "onConfigurationChanged is land: %s", isLandscape);
        // Same-orientation changes, such as a size change, leave capture running.
        if (isLandscape != this.isLandscape) {
            this.isLandscape = isLandscape;
            if (recorder != null) {
                recorder.setLandscape(isLandscape);
                // The recorder is stopped, the encoder reset and the resolution reapplied before
                // restarting, so frames resume at the new orientation's size.
                recorder.stop();
                ICoreManagerBase.getMediaCore().resetEncoder();
                recorder.applyCaptureResolution();
                recorder.start();
            }
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void setScreenCaptureSuggestBitrate(int suggestBitrate) {
        Logger2.info(TAG, "setScreenCaptureSuggestBitrate() : bitrate=" + suggestBitrate);
        if (recorder != null) {
            // The suggestion is stored globally only while a recorder exists, then the worker is
            // asked to update its encoder.
            CaptureConfig.bitRate = suggestBitrate;
            recorder.updateEncoderConfig();
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void switchToCamera() {
        if (recorder != null) {
            Logger2.info("ScreenCaptureWork", "switchToCamera stop capture");
            recorder.stop();
            // The mic is forced on while the camera is in use.
            switchMic(true);
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void switchToScreenCapture() {
        if (recorder != null) {
            Logger2.info("ScreenCaptureWork", "switchToCamera start capture");
            // Restarts capture without touching the mic state.
            recorder.start();
        }
    }

    @CoreEvent(coreClientClass = IForeBackgroundClient.class)
    public void LiveActivityStop() {
        Logger2.info(this, "LiveActivityStop isRecord: %s", ChannelFlags.getFirstFlag());
        // The bar is paused only when the first channel flag is set.
        if (ChannelFlags.getFirstFlag() && floatBar != null) {
            floatBar.pauseFloatBar();
        }
    }

    @CoreEvent(coreClientClass = IForeBackgroundClient.class)
    public void LiveActivityResume() {
        Logger2.info(this, "LiveActivityResume");
        if (floatBar != null) {
            floatBar.resumeFloatBar();
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void screenCaptureLiveStop() {
        Logger2.info(TAG, "screenCaptureLiveStop()");
        stopSelf();
        Intent intent = new Intent(getApplication(), MobileLiveChannelActivity.class);
        // NEW_TASK is required to start an activity from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
    }

    /**
     * 启动桥接服务
     */
    private void startBridgeService() {
        // A failed bridge start is logged and not rethrown, so capture keeps running.
        try {
            startService(new Intent(ScreenCaptureService.this, ScreenCaptureBridgeService.class));
        } catch (Exception e) {
            Logger2.error(TAG, "start ForegroundService error", e);
        }
    }
}
