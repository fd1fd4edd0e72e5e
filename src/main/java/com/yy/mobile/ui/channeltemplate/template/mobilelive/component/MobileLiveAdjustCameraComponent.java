/*
 * Drives the camera zoom overlay and the dual-camera controls for a mobile live broadcast. Zoom
 * values come either from the user dragging the seek bar or from setScale and refresh, which set
 * dragScreen so that the next progress callback keeps the given scale. Each progress change
 * applies the zoom to the camera, shows the percentage and shows the overlay, which a delayed
 * runnable later hides with a fade. Core events for joining, quitting and stopping the live move
 * between single and dual camera. Those transitions show or hide the close and switch views,
 * toggle sticker slot 4, save or restore the thin-face value, and report statistics events.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.sdkwrapper.video.camera.YYCamera;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.RefreshBehavior;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch.MobileLiveAdjustCameraTouchView;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch.CameraZoomHandler;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch.TouchEventHandler;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch.ListenerList;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch.callback.CameraTouchCallback;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.media.ILiveClient;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.media.DualCameraMaskInfo;
import com.garvato.core.media.LiveMediaCoreApi;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveStickerClient;
import com.garvato.core.mobilelive.IMobileLiveStickerCore;
import com.garvato.core.mobilelive.MobileLiveConstant;
import com.garvato.core.mobilelive.MobileLiveCoreExt;
import com.garvato.core.mobilelive.BeautyFilterCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.sticker.IMobileLiveStickerCoreEXT;

/**
 * Registers itself as the seek bar listener, the fade animation listener and a camera touch
 * callback, so all zoom state lives in the fields below.
 */
public class MobileLiveAdjustCameraComponent extends Component implements Animation.AnimationListener, SeekBar.OnSeekBarChangeListener, RefreshBehavior, CameraTouchCallback {
    public static final String TAG = "MobileLiveAdjustCameraComponent";

    private ViewGroup rootView;

    /**
     * Zoom level in camera units passed to setZoom2; 0 means unzoomed, and it is scaled against
     * maxScale when converting to or from bar progress.
     */
    private int currentScale;
    private int maxScale;
    /**
     * Used only in dual mode, where it holds the zoom of the camera not currently shown; refresh
     * swaps it with currentScale on each switch.
     */
    private int lastScale = 0;
    /**
     * True when currentScale was set in code rather than by dragging, so onProgressChanged must
     * not recompute it from the bar; it is cleared after each progress change.
     */
    private boolean dragScreen;
    private boolean isZoomEnabled;
    private CameraZoomHandler cameraZoomHandler;
    /**
     * Thin-face beauty value saved when entering dual mode, where the effect is set to 0, and sent
     * back on exit.
     */
    private float thinFaceParam;

    // 双摄相关变量
    private View dualCloseContainer;
    /**
     * The close button asks to leave dual mode; the container, sized to the dual camera mask,
     * switches between front and back camera when tapped.
     */
    private View dualCloseButton;
    private boolean skipNextProgress = false;  // Skips showing the zoom bar on the next progress change

    // view
    private RelativeLayout displayLayout;
    private RelativeLayout fangdaBar;
    private TextView fangdaTxt;
    private SeekBar progressBar;
    private MobileLiveAdjustCameraTouchView touchView;
    private Animation fadeOut;
    /**
     * Posted 1000 ms after each showZoomBar and removed in onResume, refresh and onDestroyView so
     * a pending hide is cancelled when the bar is hidden directly or the view goes away.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideZoomBar();
        }
    };

    public static MobileLiveAdjustCameraComponent newInstance() {
        return new MobileLiveAdjustCameraComponent();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!Logger2.isLogLevelAboveVerbose()) {
            Logger2.verbose(TAG, "onCreate");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!Logger2.isLogLevelAboveVerbose()) {
            Logger2.verbose(TAG, "onCreateView");
        }
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_mobile_live_ajust_camera, container, false);
        displayLayout = (RelativeLayout) rootView.findViewById(R.id.display_layout);
        fangdaBar = (RelativeLayout) rootView.findViewById(R.id.fangda_bar);
        fangdaTxt = (TextView) rootView.findViewById(R.id.fangda_txt);
        progressBar = (SeekBar) rootView.findViewById(R.id.camera_progress);
        // Progress is reset before the listener is attached, so this call cannot reach
        // onProgressChanged.
        progressBar.setProgress(0);
        progressBar.setOnSeekBarChangeListener(this);
        touchView = (MobileLiveAdjustCameraTouchView) rootView.findViewById(R.id.rl_touch_layout);
        // Joins the listener list kept for CameraZoomHandler so touch zoom can reach this
        // callback; onDestroyView detaches it again, and skipping that would leave a stale
        // component in the list.
        ListenerList touchEventHandler = TouchEventHandler.getHandler(CameraZoomHandler.class);
        touchEventHandler.attach(this);

        // Fade from opaque to transparent over 500 ms; onAnimationEnd then sets the overlay to
        // GONE.
        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(500);
        fadeOut.setAnimationListener(this);

        // 双摄相关初始化
        dualCloseContainer = rootView.findViewById(R.id.v_close_dual_container);
        dualCloseButton = rootView.findViewById(R.id.img_close_dual_camera);

        final LiveConfig config = (LiveConfig)
                ICoreManagerBase.getMediaCore().getLiveConfig();

        // When the live is already in dual mode as the view is built, the dual controls are shown
        // straight away rather than waiting for joinDualLiveModel.
        if (config.type == LiveConfig.Type.DOUBLE){
            setupDualCameraViews();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Zoom is only offered with hardware encoding and a camera that supports zoom; otherwise
        // any pending hide is cancelled and the overlay is hidden now.
        if (!ICoreManagerBase.getMediaCore().isHardwareEncoding() || !YYCamera.getInstance().isZoomSupport2()) {
            getHandler().removeCallbacks(hideRunnable);
            hideZoomBar();
        }

    }

    @Override
    public void onDestroyView() {
        Logger2.info(TAG, "onDestroyView");
        ListenerList touchEventHandler = TouchEventHandler.getHandler(CameraZoomHandler.class);
        touchEventHandler.detach(this);
        getHandler().removeCallbacks(hideRunnable);
        super.onDestroyView();
    }

    @CoreEvent(clientClass = ILiveClient.class)
    public void onSwitchCamera(boolean isFront) {
        Logger2.info(this, "onSwitchCamera isFront = " + isFront);
        // A camera switch resets or swaps the zoom through refresh.
        refresh();
    }


    @Override
    public void refresh() {
        try {
            // Same capability check as onResume; without it the bar is hidden instead.
            if (ICoreManagerBase.getMediaCore().isHardwareEncoding() && YYCamera.getInstance().isZoomSupport2()) {
                dragScreen = true;
                LiveConfig config = (LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig();

                // 双摄模式下切换摄像头时互换前后摄像头的缩放值
                if (config.type == LiveConfig.Type.DOUBLE) {
                    // Swap example: currentScale 30 and lastScale 0 become 0 and 30, and setScale
                    // moves the bar to 0; switching back restores 30. Both cameras share the same
                    // maxScale.
                    int temp = currentScale;
                    currentScale = lastScale;
                    setScale(currentScale, maxScale);
                    lastScale = temp;
                } else {
                    // In single mode every switch starts unzoomed; dragScreen is already true, so
                    // the progress callback keeps currentScale at 0.
                    currentScale = 0;
                    if (progressBar != null) {
                        progressBar.setProgress(0);
                    }
                }
                Logger2.info(TAG, "onSwitchCamera mMaxScale = " + maxScale);
            } else {
                getHandler().removeCallbacks(hideRunnable);
                hideZoomBar();
            }
        } catch (Throwable e) {
            // Any failure from the media core or camera is only logged, so a switch never crashes
            // the component.
            Logger2.error(TAG, e);
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!dragScreen) {
            // Maps a user drag to camera units with integer division: progress 50 of bar max 100
            // with maxScale 60 gives 30. With maxScale 0 the previous currentScale stays.
            if (maxScale != 0) {
                currentScale = progress * maxScale / seekBar.getMax();
            }
        }
        // setZoom2 returns the resulting zoom factor, shown as a percentage, so 1.5 becomes
        // "150%".
        float scale = YYCamera.getInstance().setZoom2(currentScale);
        if (fangdaTxt != null) {
            fangdaTxt.setText(String.valueOf((int) (scale * 100)) + "%");
        }

        // Don't show the zoom bar for the progress change right after a camera switch
        if (!skipNextProgress) {
            showZoomBar();
        } else {
            skipNextProgress = false;
        }
        Logger2.info(TAG, "onProgressChanged mCurrentScale = " + currentScale + " scale=" + scale + " progress=" + progress + " mDragScreen=" + dragScreen);
        // Cleared here so that later drags are again mapped from the bar.
        dragScreen = false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs after the fade from hideZoomBar, which leaves the overlay transparent and then
        // removes it from layout.
        displayLayout.setVisibility(View.GONE);
    }

    @CoreEvent(clientClass = IMobileLiveClient.class)
    public void joinDualLiveModel() {
        Logger2.info(TAG, "joinDualLiveModel");
        ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).setLiveType(LiveConfig.Type.DOUBLE);
        // Get landscape flag
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // landscape orientation update config
        LiveConfig config = (LiveConfig) ICoreManagerBase.getMediaCore().getConfigFor(landscape);

        // re-start camera with dual camera mode
        YYCamera.getInstance().startDualCameraLive2(config.cameraWidth, config.cameraHeight, config.getPreviewFrameRate(), ((MobileLiveCoreExt) ICoreManagerBase.getCore(IMobileLiveCore.class)).getMaskInfo(getContext(), landscape, false));

        setupDualCameraViews();

        ICoreManagerBase.notifyClients(IMobileLiveClient.class, "onDualLiveModelChanged", true);
        ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).cancelFaceStickerInSlot(4);
        // Disable thin face effect for dual camera
        BeautyFilterCore core = ICoreManagerBase.getCore(BeautyFilterCore.class);
        // The current value is saved before being zeroed so exitDualMode can restore it; 0 is only
        // sent when the effect is actually on.
        thinFaceParam = core.getThinFaceValue();
        if (thinFaceParam > 0.0f) {
            ICoreManagerBase.notifyClients(IMobileLiveStickerClient.class, "onSetThinFaceParam", 0);
        }
        // A different statistics code is reported for landscape and portrait entry.
        if (landscape) {
            com.garvato.core.CoreFactory.getCore(com.garvato.core.statistic.IHiidoStatisticCore.class).reportEvent(com.yy.mobile.bizmodel.login.LoginUtil.getUid(), "51315", "0003");
        } else {
            com.garvato.core.CoreFactory.getCore(com.garvato.core.statistic.IHiidoStatisticCore.class).reportEvent(com.yy.mobile.bizmodel.login.LoginUtil.getUid(), "51315", "0002");
        }

    }

    /**
     * 设置双摄新触控显示界面事件。
     */
    private void setupDualCameraViews() {
        // 初始化关闭按钮（双摄模式用）
        if (dualCloseButton != null) {
            // Tapping close only opens the confirmation dialog and reports a click event; leaving
            // dual mode happens on OK.
            dualCloseButton.setVisibility(View.VISIBLE);
            dualCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.info(TAG, "onDualSmallCloseClick");
                    // 显示确认退出对话框
                    showExitDualDialog();
                    CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51315", "0007");
                }
            });
        }

        // Initialize small close container (for camera switch) - 设置大小
        if (dualCloseContainer != null) {
            dualCloseContainer.setVisibility(View.VISIBLE);

            // The container is resized to the mask so the tap area matches the small camera
            // window.
            ViewGroup.LayoutParams params = createCloseContainerParams();
            dualCloseContainer.setLayoutParams(params);

            dualCloseContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.info(TAG, "onDualSmallViewClick");
                    // Set before switching so that the progress change that may follow a switch
                    // applies the zoom without showing the bar.
                    skipNextProgress = true;
                    // Flips the stored camera facing (default front) and writes it to both
                    // preferences and the activity intent before switching. The flash is turned
                    // off when moving to the front camera.
                    boolean front = PrefUtil.getInstance().getBoolean(MobileLiveConstant.KEY_CAMERA_FRONT, true);
                    front = !front;
                    PrefUtil.getInstance().putBoolean(MobileLiveConstant.KEY_CAMERA_FRONT, front);
                    getActivity().getIntent().putExtra("is_camera_front", front);
                    ICoreManagerBase.getMediaCore().switchCamera(front);
                    if (front) {
                        ICoreManagerBase.getMediaCore().setFlashOn(false);
                    }
                    CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51315", "0010");
                }
            });
        }
    }

    // 监听横竖屏变化
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 重新设置关闭容器的布局参数
        if (dualCloseContainer != null && dualCloseContainer.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams params = createCloseContainerParams();
            dualCloseContainer.setLayoutParams(params);
        }
    }

    /**
     * 创建关闭容器的LayoutParams
     * 根据横竖屏状态计算正确的宽高并设置到右下角
     */
    private RelativeLayout.LayoutParams createCloseContainerParams() {
        RelativeLayout.LayoutParams params;

        // In landscape the mask's width and height are swapped: a 300×400 px mask in portrait
        // gives a 400×300 container.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape){
            params = new RelativeLayout.LayoutParams(
                    DualCameraMaskInfo.getInstance(getContext()).heightPx,
                    DualCameraMaskInfo.getInstance(getContext()).widthPx
            );
        }else{
            params = new RelativeLayout.LayoutParams(
                    DualCameraMaskInfo.getInstance(getContext()).widthPx,
                    DualCameraMaskInfo.getInstance(getContext()).heightPx
            );
        }


        // 设置到右下角
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Pinned to the bottom-right corner with a 48 dp bottom margin.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // 设置边距（避免贴边）
        params.setMargins(0, 0, 0, DensityUtils.dip2px(getContext(), 48));

        return params;
    }

    @CoreEvent(clientClass = IMobileLiveClient.class)
    public void quitDualLiveModel() {
        // A quit request never exits directly; it goes through the same confirmation as the close
        // button.
        showExitDualDialog();
    }

    private void showExitDualDialog() {
        // Show confirmation dialog before exiting dual camera mode
        getLinkDialogManager().showOkCancelDialog("确定退出双摄像头模式吗？", "确定", "取消", true, true, new com.yy.mobile.ui.utils.dialog.DialogLinkManager.OkCancelDialogListener() {
            @Override
            public void onCancel() {
                CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51315", "0013");
            }

            @Override
            public void onOk() {
                // Only OK leaves dual mode; cancel just reports its event.
                exitDualMode();
                CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51315", "0012");
            }
        });
        // Reported when the dialog is shown, before the user chooses; OK and cancel each report
        // their own code.
        CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51315", "0011");
    }

    private void exitDualMode() {
        // Reverses joinDualLiveModel. It hides the dual views, sets the type to SINGLE, closes the
        // dual camera and notifies clients. It then restores sticker slot 4 and sends back the
        // saved thin-face value, even when that value is 0.
        Logger2.info(TAG, "exitDualMode");

        // Hide small close button and container
        if (dualCloseContainer != null) {
            dualCloseContainer.setVisibility(View.GONE);
        }
        if (dualCloseButton != null) {
            dualCloseButton.setVisibility(View.GONE);
        }

        // start single camera
        ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).setLiveType(LiveConfig.Type.SINGLE);
        // stop switch dual camera mode
        YYCamera.getInstance().closeDualCamera2();

        ICoreManagerBase.notifyClients(IMobileLiveClient.class, "onDualLiveModelChanged", false);

        ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).useFaceStickerInSlot(4);
        // Restore thin face effect for single camera
        ICoreManagerBase.notifyClients(IMobileLiveStickerClient.class, "onSetThinFaceParam", thinFaceParam);
    }

    @CoreEvent(clientClass = IMobileLiveClient.class)
    public void onNotifyStopCurrentLive() {
        Logger2.info(TAG, "onNotifyStopCurrentLive");
        LiveConfig config = (LiveConfig)
                ICoreManagerBase.getMediaCore().getLiveConfig();
        
        // Clean up dual camera resources when live stops
        if (config.type == LiveConfig.Type.DOUBLE) {
            exitDualMode();
        }
    }










    @Override
    public void showZoomBar() {
        displayLayout.setVisibility(View.VISIBLE);
        // Removing before posting makes repeated changes extend visibility, so the bar hides 1000
        // ms after the last change.
        getHandler().removeCallbacks(hideRunnable);
        getHandler().postDelayed(hideRunnable, 1000);
    }

    @Override
    public void hideZoomBar() {
        // fadeOut is created in onCreateView; the null branch hides the overlay at once when that
        // has not happened.
        if (fadeOut != null) {
            displayLayout.startAnimation(fadeOut);
        } else {
            displayLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setScale(int scale, int maxScale) {
        // Example: scale 30, maxScale 60, bar max 100 gives progress 50. With maxScale 0 the bar
        // is not moved, so no progress callback applies the zoom. dragScreen makes the SeekBar
        // callback keep the exact scale instead of recomputing it from the truncated progress.
        this.currentScale = scale;
        this.maxScale = maxScale;
        dragScreen = true;
        int progress = 0;
        if (this.maxScale != 0) {
            progress = currentScale * progressBar.getMax() / maxScale;
            progressBar.setProgress(progress);
        }
        Logger2.info(TAG," scale=" + scale + " progress=" + progress + " mMaxScale=" + maxScale);
    }
}
