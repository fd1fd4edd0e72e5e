/*
 * Hosts the two video views of a live room and keeps their layout, visibility and loading
 * placeholders in step with the media core. Lifecycle methods register the views with the media
 * core, restart or auto-stop video, and drive the VR gesture controller when the stream has the
 * camera opened. Core events run onVideoStateChanged, updateVideoModeAndSize and refreshMicCard,
 * which size the containers from the core's mode info, stream count, orientation and lianmai
 * flags, and switch between video, a loading background and a mic card. Each layout pass writes
 * the computed view sites back into the basic video core. Connectivity events either prompt about
 * non-WiFi viewing or stop and restart video.
 */
package com.yy.mobile.ui.meidabasicvideoview;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.liveapi.basketball.BasketballApi;
import com.yy.mobile.sdkwrapper.yylive.gesture.GestureController;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.sdkwrapper.yylive.media.ui.YYVideoView;
import com.yy.mobile.sdkwrapper.yylive.utils.ConstantsWrapper;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicchanneltemplate.uicore.IBasicComponentClient;
import com.yy.mobile.ui.chatemotion.uicore.LiveFilterCore;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicClient;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;
import com.yy.mobile.ui.profile.uicore.IProfileBasicClient;
import com.yy.mobile.ui.programinfo.SecondVideoInfoComponent;
import com.yy.mobile.ui.touch.uicore.ITouchComponentClient;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.ylink.TemplateSelector;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.forebackground.IForeBackgroundClient;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.lianmai.LianMaiCoreExt;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.media.IYYVideoView;
import com.garvato.core.media.MediaState;
import com.garvato.core.media.YYVideoCodeRateInfo;
import com.garvato.core.media.VideoStreamInfo;
import com.garvato.core.media.LiveMediaCoreApi;
import com.garvato.core.pcu.VideoStatisticsCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.statistic.StatisticCoreA;
import com.garvato.core.statistic.ChannelJoinStatistic;
import com.garvato.core.statistic.ChannelStatistic;
import com.garvato.core.utils.IConnectivityClient;
import com.garvato.core.utils.IConnectivityCore;
import com.garvato.core.utils.IHandlerCore;
import com.garvato.core.webview.IWebViewClient;
import com.garvato.core.wspx.FreeDataUtil;

import java.util.List;

/**
 * Handler methods carry CoreEvent with the client class whose events they serve, and they run on
 * the same fields as the lifecycle methods. The view fields stay null until onCreateView runs, and
 * several handlers use micLayout, the containers or the video views without a null check, so they
 * rely on the view having been created. The cached mode info and lastStreamCount let repeated
 * layout requests skip work when nothing relevant has changed.
 */
public class MediaBasicVideoViewFragment extends Component {
    private static final String TAG = "MediaBasicVideoViewFragment";

    /**
     * Bundle key under which onSaveInstanceState stores the last applied mode info and
     * restoreModeInfo reads it back.
     */
    public static final String KEY_MODE_INFO = "KEYMODEINFO";

    /**
     * Takes no arguments; all cores and views are fetched later in onCreate and onCreateView.
     */
    public static MediaBasicVideoViewFragment newInstance() {
        return new MediaBasicVideoViewFragment();
    }

    private View rootView;
    private FrameLayout rootLayout;
    private FrameLayout videoLayout;
    /**
     * Sized by setVideo1Size, and shown or hidden by onVideoStateChanged, connectivity changes and
     * the stop switch; it holds firstVideoView.
     */
    private FrameLayout firstVideoContainer;
    /**
     * Sized by setVideo2Size or setPCVideo2Size; updateVideoModeAndSize brings it to the front on
     * each call so it draws over the first container.
     */
    private FrameLayout secondVideoContainer;

    /**
     * Gets the VR touch listener, and its code rate info feeds the loading text in showVideoBg.
     */
    private YYVideoView firstVideoView;
    private YYVideoView secondVideoView;
    /**
     * Loading background that showVideoBg shows and hideVideoBg hides, along with loadingImage and
     * codeRateText.
     */
    private View videoBgView;
    private RelativeLayout vrTipsLayout;
    private TextView codeRateText;
    /**
     * Placeholder shown when no video plays; refreshMicCard only changes its images while this
     * layout is visible.
     */
    private RelativeLayout micLayout;
    private RecycleImageView micCardImage;
    private RecycleImageView micCardBgImage;
    private TextView micNetworkText;

    /**
     * Cast to LiveMediaCoreApi wherever camera, VR zoom, sensor, mirror or connector state is
     * needed.
     */
    private IMediaCore mediaCore;

    /**
     * Holds the mode info, user stop flag, prompt and auto-switch settings and mic card sources,
     * and receives the view sites computed in fixVideoSizeAndMode.
     */
    private IMediaVideoBasicCore mediaVideoBasicCore;

    private IChannelLinkCore channelLinkCore;

    /**
     * Made in onCreate, set to null in onDestroy, and rebuilt on demand by the posted task in
     * showModeSelectDialog.
     */
    private DialogLinkManager dialogLinkManager;

    private FragmentManager childFragmentManager;
    /**
     * The same two site objects are refilled on each layout pass and passed to the core, rather
     * than new ones being made.
     */
    private MediaVideoViewSite secondVideoSite = new MediaVideoViewSite();
    private MediaVideoViewSite firstVideoSite = new MediaVideoViewSite();

    /**
     * One Toast reused by showNonWifiToast so repeated prompts only change its text; cancelled in
     * onDestroy.
     */
    private Toast toast;
    /**
     * hideVideoBg casts this view's drawable to AnimationDrawable, and showLoadingAnimation sets
     * that drawable before starting it.
     */
    private ImageView loadingImage;

    /**
     * Holds the mediaCore.getStreamCount() value from the last full relayout.
     * updateVideoModeAndSize skips work while this value and the mode info stay the same.
     */
    private int lastStreamCount = 0;

    private String micCardUrl = null;

    /**
     * Last value passed to notifyResetVisible; in landscape connector mode it picks bottom-right
     * or centre-right gravity for the preview.
     */
    private boolean hasWebView = false;
    /**
     * Set together with isPhoneLianmai by notifyVideoMode; it halves the portrait width for one
     * stream, left-aligns the video area and forces ClipToBounds.
     */
    boolean isPcLianmai = false;
    boolean isPhoneLianmai = false;
    /**
     * Set by onTransChannelLianMai and onVideoMetaDataInfoUpdate; while true, portrait layout
     * avoids the 16:9 height and the top scale mode.
     */
    boolean shouldPKLianMai = false;

    /**
     * Non-null only after setupVrMode succeeds for a camera-opened stream; onResume, onDestroy and
     * setupVrMode drop it and the touch listener once the camera is no longer open.
     */
    private GestureController vrMotionWrapper;
    private LiveFilterCore vrLiveManager;
    /**
     * Set at the end of onStop and cleared at the end of onResume; onBack2foreground reruns
     * onResume only while it is true.
     */
    private boolean wasStopped = false;

    /**
     * Tag that lets showSecondVideoInfo find an existing child fragment instead of adding a second
     * one.
     */
    public static final String SECOND_VIDEO_INFO_TAG = "second_video_info";
    /**
     * Stream list size seen by the previous decoding-size event; a change forces a full relayout.
     */
    private int lastStreamListSize = 0;

    /**
     * Cores are fetched here because onCreateView already reads mediaVideoBasicCore and mediaCore
     * before any other method runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaCore = ICoreManagerBase.getMediaCore();
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        mediaVideoBasicCore = ICoreManagerBase.getCore(IMediaVideoBasicCore.class);

        dialogLinkManager = new DialogLinkManager(getContext());
        vrLiveManager = ICoreManagerBase.getCore(LiveFilterCore.class);
    }

    /**
     * Finds all views, sets the starting background and loading state, queues the delayed tasks
     * and registers both video views with the media core. The delayed tasks posted here are
     * cancelled in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreateView",
                new Object[0]);
        // Restoring the saved mode info gives updateVideoModeAndSize an earlier value to compare
        // against; without it the field is null and the first layout request always runs in full.
        if (savedInstanceState != null) {
            restoreModeInfo(savedInstanceState);
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);

        /** 根布局 */
        rootLayout = rootView.findViewById(R.id.layout_basic_media_video_root);


        /** 视频区域布局 */
        videoLayout = rootView.findViewById(R.id.layout_basic_media_video);
        /** 第一路视频区域布局 */
        firstVideoContainer = rootView.findViewById(R.id.basic_media_relativelayout1);
        /** 第二路视频区域布局 */
        secondVideoContainer = rootView.findViewById(R.id.basic_media_relativelayout2);
        /** 第一路视频 */
        firstVideoView = rootView.findViewById(R.id.layout_video_view);
        /** 第二路视频 */
        secondVideoView = rootView.findViewById(R.id.layout_video_view2);

        videoBgView = rootView.findViewById(R.id.linearlayout_videobg);

        vrTipsLayout = rootView.findViewById(R.id.vr_video_360_tips);
        if (vrTipsLayout != null) {
            vrTipsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideVrTips();
                }
            });
        }
        loadingImage = rootView.findViewById(R.id.yylogo_loading);
        codeRateText = rootView.findViewById(R.id.tv_video_code_rate_changing);
        micLayout = rootView.findViewById(R.id.layout_mic_pic);
        micCardBgImage = rootView.findViewById(R.id.iv_mic_card_bg);
        micCardImage = rootView.findViewById(R.id.iv_mic_card);
        micNetworkText = rootView.findViewById(R.id.iv_mic_network);

        // The loading background appears only if the core still reports loading and the user has
        // not stopped video.
        if (mediaVideoBasicCore.isLoadingVisible() && !mediaVideoBasicCore.getVideoStopFlag()) {
            showVideoBg();
        }

        // After 5000 ms the background is hidden whatever the state; loadingTimeoutRunnable
        // cancels this before showing the background again.
        getHandler().postDelayed(hideBgRunnable, 5000);

        // Picks the background drawable by orientation; the argument only appears in the log.
        setRootBackground(false);

        //非wifi网络时展示轻提示
        if (isPhoneLiveNoWifi() && mediaVideoBasicCore.isConnectivityPromptEnabled() && !mediaVideoBasicCore.isAutoSwitchEnabled() && getActivity() instanceof LiveBaseActivity && !((LiveBaseActivity) getActivity()).isFreeDataGuideEnabled()) {
            // Clearing the prompt flag right after the toast keeps onSwipeVertical and later view
            // creations from repeating it.
            showNonWifiToast();
            mediaVideoBasicCore.setConnectivityPromptEnabled(false);
        }

        // The second video info child fragment is added 1500 ms after view creation.
        getHandler().postDelayed(showSecondVideoInfoRunnable, 1500);

        // Both views are registered here, removed again in onStop or onDestroy, and added back in
        // onResume if the core no longer has them.
        mediaCore.addVideoViews(firstVideoView, secondVideoView);

        // A trans-channel lianmai already in progress sets shouldPKLianMai and forces a full
        // relayout through onTransChannelLianMai.
        if (((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).isTransChannelLianMai()) {
            Logger2.info(TAG, "isTransChannelLianMai : true", new Object[0]);
            onTransChannelLianMai(true);
        }

        Logger2.info(TAG, "onCreateView", new Object[0]);
        return rootView;
    }

    /**
     * Overridable layout id; any replacement layout needs the view ids looked up in onCreateView,
     * or the fields they fill stay null.
     */
    protected int getLayoutId() {
        return R.layout.fragment_basic_mediavideo;
    }

    /**
     * Restarts video only from the Auto_Stop_Video state, so a stop the user chose is left alone.
     * It also syncs the video orientation with the current configuration and turns voice on. Any
     * throw, including from super.onStart, is logged and not rethrown.
     */
    @Override
    public void onStart() {
        Logger2.info(TAG, "onStart", new Object[0]);
        try {
            Logger2.info(TAG, "onStart: state = " + mediaCore.getMediaState() + " HasVideo = " + mediaCore.hasVideo() + " mediaVideoBasicCore.getVideoStopFlag() = " + mediaVideoBasicCore.getVideoStopFlag(), new Object[0]);

            super.onStart();
            if (mediaCore.getMediaState() == MediaState.Auto_Stop_Video) {
                mediaCore.startVideo();
                mediaCore.changeMediaVideoOrientationImmediately(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
            }
            mediaCore.switchVoice(true);

        } catch (Throwable e) {
            Logger2.error(TAG, e);
        }

    }

    /**
     * Tells the media core to resume, restarts video stopped without a user stop, re-adds views
     * removed in onStop, refreshes the network placeholders and applies the saved VR sensor
     * setting. onBack2foreground also calls this directly after a stop.
     */
    @Override
    public void onResume() {
        Logger2.info(TAG, "onResume: state = " + mediaCore.getMediaState() + " HasVideo = " + mediaCore.hasVideo() + " mediaVideoBasicCore.getVideoStopFlag() = " + mediaVideoBasicCore.getVideoStopFlag(), new Object[0]);
        super.onResume();

        // Paired with onPause in onStop and onDestroy.
        ICoreManagerBase.getMediaCore().onResume();
        // Stop_Video with the user stop flag clear is restarted; with the flag set, video stays
        // stopped until stopVideoSwitch clears it.
        if (mediaCore.getMediaState() == MediaState.Stop_Video && !mediaVideoBasicCore.getVideoStopFlag()) {
            mediaCore.startVideo();
            mediaCore.changeMediaVideoOrientationImmediately(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        }

        // onStop removes all video views, so they are added back here if either one is missing.
        if (!mediaCore.hasVideoView(firstVideoView) || !mediaCore.hasVideoView(secondVideoView)) {
            mediaCore.addVideoViews(firstVideoView, secondVideoView);
        }

        // With no network this hides both containers and shows the mic card, then refreshes the
        // card.
        updateNetworkViews();

        // A camera-opened stream is the VR case throughout this class. The gesture sensor follows
        // the saved isVrSensorEnabled setting each time the fragment resumes.
        if (((LiveMediaCoreApi) mediaCore).isCameraOpened()) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, "onResume mVRMotionWithTouchWrapper getIsVrStreamLive = true", new Object[0]);
            }
            if (null != vrMotionWrapper) {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(TAG, "onResume mVRMotionWithTouchWrapper", new Object[0]);
                }

                if (((LiveMediaCoreApi) mediaCore).isVrSensorEnabled()) {
                    // 陀螺仪可用且开启
                    vrMotionWrapper.start();
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(TAG, "onResume mVRMotionWithTouchWrapper enableSensor", new Object[0]);
                    }
                } else {
                    // 陀螺仪不可用或关闭
                    vrMotionWrapper.stop();
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(TAG, "onResume mVRMotionWithTouchWrapper disableSensor", new Object[0]);
                    }
                }
                ICoreManagerBase.notifyClients(IProfileBasicClient.class, "setVRMotionWithTouchWrapper");
            }
        } else {
            // The stream no longer has the camera open, so the controller is stopped and dropped
            // and the first view stops routing touches to it.
            if (vrMotionWrapper != null) {
                if (vrMotionWrapper.isEnabled()) {
                    vrMotionWrapper.stop();
                }
                firstVideoView.setOnTouchListener(null);
                vrMotionWrapper = null;

            }

            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, "onResume mVRMotionWithTouchWrapper getIsVrStreamLive = false", new Object[0]);
            }
        }

        // Cleared last so onBack2foreground does not rerun this after a normal resume.
        wasStopped = false;
    }

    /**
     * Stops only the sensor and keeps the controller, so onResume can start it again from the
     * saved setting.
     */
    @Override
    public void onPause() {
        Logger2.info(TAG, "onPause: state = " + mediaCore.getMediaState() + " HasVideo = " + mediaCore.hasVideo() + " mediaVideoBasicCore.getVideoStopFlag() = " + mediaVideoBasicCore.getVideoStopFlag(), new Object[0]);
        super.onPause();

        if (null != vrMotionWrapper && vrMotionWrapper.isEnabled()) {
            vrMotionWrapper.stop();
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, "onPause mVRMotionWithTouchWrapper disableSensor", new Object[0]);
            }
        }
    }

    /**
     * Auto-stops a playing stream, pauses the media core and unregisters the views, but only when
     * at least one view is still registered.
     */
    @Override
    public void onStop() {
        Logger2.info(TAG, "onStop: state = " + mediaCore.getMediaState() + " HasVideo = " + mediaCore.hasVideo() + " mediaVideoBasicCore.getVideoStopFlag() = " + mediaVideoBasicCore.getVideoStopFlag(), new Object[0]);
        if (mediaCore.hasVideoView(firstVideoView) || mediaCore.hasVideoView(secondVideoView)) {
            // autoStopVideo is used only for a playing stream; stopped or user-stopped video is
            // left in its state.
            if (mediaCore.getMediaState() == MediaState.Start_Video) {
                mediaCore.autoStopVideo();
            }
            ICoreManagerBase.getMediaCore().onPause();
            mediaCore.removeAllVideoViews();
        }
        super.onStop();

        // Set after super.onStop so onBack2foreground can tell the fragment needs a resume.
        wasStopped = true;
    }

    /**
     * Cancels the posted tasks that touch views before the view hierarchy goes away.
     */
    @Override
    public void onDestroyView() {
        Logger2.info(TAG, "onDestroyView: state = " + mediaCore.getMediaState() + " HasVideo = " + mediaCore.hasVideo() + " mediaVideoBasicCore.getVideoStopFlag() = " + mediaVideoBasicCore.getVideoStopFlag(), new Object[0]);
        if (getHandler() != null) {
            getHandler().removeCallbacks(hideVrTipsRunnable);
            getHandler().removeCallbacks(refreshModeRunnable);
            getHandler().removeCallbacks(hideBgRunnable);
            getHandler().removeCallbacks(loadingTimeoutRunnable);
            getHandler().removeCallbacks(showSecondVideoInfoRunnable);
        }

        super.onDestroyView();
    }

    /**
     * Tears down VR touch handling, unregisters the views and pauses the media core if still
     * registered, drops the dialog manager, cancels the toast and clears the root background.
     */
    @Override
    public void onDestroy() {
        Logger2.info(TAG, "onDestroy: state = " + mediaCore.getMediaState() + " HasVideo = " + mediaCore.hasVideo() + " mediaVideoBasicCore.getVideoStopFlag() = " + mediaVideoBasicCore.getVideoStopFlag(), new Object[0]);

        if (vrMotionWrapper != null) {
            if (vrMotionWrapper.isEnabled()) {
                vrMotionWrapper.stop();
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(TAG, "onDestroy mVRMotionWithTouchWrapper disableSensor", new Object[0]);
                }
            }
            firstVideoView.setOnTouchListener(null);
            vrMotionWrapper = null;
        }

        // Mirrors onStop in case the fragment is destroyed without the views having been removed;
        // here the views are removed before the core is paused.
        if (mediaCore.hasVideoView(firstVideoView) || mediaCore.hasVideoView(secondVideoView)) {
            mediaCore.removeAllVideoViews();
            ICoreManagerBase.getMediaCore().onPause();
        }
        if (dialogLinkManager != null) {
            dialogLinkManager = null;
        }
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        if (rootLayout != null) {
            rootLayout.setBackgroundDrawable(null);
        }

        super.onDestroy();
    }

    /**
     * Saves the last applied mode info, which is null if no layout pass has run yet;
     * restoreModeInfo then reads back that null because the key is present.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_MODE_INFO, mediaVideoModeInfo);
    }

    /**
     * Shows the non-WiFi notice only with a valid activity and no free data plan, creating the
     * Toast once and updating its text afterwards.
     */
    private void showNonWifiToast() {
        if (checkActivityValid() && !FreeDataUtil.isFreeData()) {
            if (toast == null) {
                if (getContext() == null) {
                    return;
                }
                toast = Toast.makeText(getContext(), "您正在使用非WIFI网络观看直播", Toast.LENGTH_SHORT);
            } else {
                toast.setText("您正在使用非WIFI网络观看直播");
            }
            toast.show();
        }
    }

    private MediaVideoModeInfo mediaVideoModeInfo;

    /**
     * Uses the saved mode info when the key exists, otherwise falls back to the core's current
     * mode info.
     */
    private void restoreModeInfo(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_MODE_INFO)) {
                mediaVideoModeInfo = (MediaVideoModeInfo) savedInstanceState.getSerializable(KEY_MODE_INFO);
                Logger2.info(TAG, "reSavedInstanceState   mMediaVideoModeInfo = " + mediaVideoModeInfo, new Object[0]);
            } else {
                mediaVideoModeInfo = mediaVideoBasicCore.getMediaVideoModeInfo();
                Logger2.info(TAG, "reSavedInstanceState key is null ", new Object[0]);
            }
        }
    }

    /**
     * Works out full-screen dimensions even before layout has finished, when view sizes are still
     * zero. Landscape takes the display height and the root width, then the visible window frame
     * width, then the display width. Portrait takes the root height, then the visible frame
     * height, then display height minus the frame top; width is the display width. Example in
     * portrait: root height 0, frame height 0, frame top 72, display height 1920 gives a height of
     * 1848.
     */
    private MediaVideoViewSize getFullScreenSize() {
        MediaVideoViewSize mediaVideoViewSize = new MediaVideoViewSize();
        int layoutViewHeight;
        int screenWidth;
        Rect frame = null;
        if (isLandScape()) {
            layoutViewHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
            screenWidth = rootView.getWidth();
            if (screenWidth == 0) {
                frame = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                screenWidth = frame.width();
            }
            if (screenWidth == 0) {
                screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
            }
        } else {
            layoutViewHeight = rootView.getHeight();
            if (layoutViewHeight == 0) {
                if (frame == null) {
                    frame = new Rect();
                    getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                }
                if (frame.height() == 0) {
                    layoutViewHeight = getActivity().getResources().getDisplayMetrics().heightPixels - frame.top;
                } else {
                    layoutViewHeight = frame.height();
                }
            }
            screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        }
        mediaVideoViewSize.videoHeight = layoutViewHeight;
        mediaVideoViewSize.screenWidth = screenWidth;
        Logger2.info(TAG, "getFullScreenSize : layoutViewHeight = " + layoutViewHeight + ", screenWidth = " + screenWidth,
                new Object[0]);
        return mediaVideoViewSize;
    }

    /**
     * Starts from the basic_media_video_height dimension and replaces it only when the screen is
     * wider than 100 px. For originalScreen 1 without PK the height is 16:9 of the width, so 1080
     * gives 1920; otherwise it is 3:4, so 1080 gives 810. With PC lianmai and one stream the width
     * is then halved to 540 while the height stays 810.
     */
    private MediaVideoViewSize getPortraitVideoSize(int originalScreen) {
        MediaVideoViewSize mediaVideoViewSize = new MediaVideoViewSize();
        mediaVideoViewSize.screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        mediaVideoViewSize.videoHeight = getActivity().getResources().getDimensionPixelOffset(R.dimen.basic_media_video_height);
        if (mediaVideoViewSize.screenWidth > 100) {
            if (originalScreen == 1 && !shouldPKLianMai) {
                mediaVideoViewSize.videoHeight = (int) (16.0f / 9.0f * mediaVideoViewSize.screenWidth);
            } else {
                mediaVideoViewSize.videoHeight = (int) (3.0f / 4.0f * mediaVideoViewSize.screenWidth);
                if (isPcLianmai && mediaCore.getStreamCount() == 1) {
                    mediaVideoViewSize.screenWidth = mediaVideoViewSize.screenWidth / 2;
                }
            }
        }
        Logger2.info(TAG, "mediaVideoViewSize = " + mediaVideoViewSize, new Object[0]);
        return mediaVideoViewSize;
    }

    /**
     * Replaces the video area's layout params with new ones of the given size. The caller passes
     * topScaleMode as horizontalStyle; when that is true or in landscape the area is centred with
     * no margins. Otherwise it gets a top margin of the mode info's videoHeightMarginTop in dp,
     * and left gravity under PC lianmai. It does nothing without a valid activity.
     */
    protected void fixVideoLayout(MediaVideoViewSize mediaVideoViewSize, boolean horizontalStyle) {
        if (checkActivityValid()) {
            if (videoLayout != null) {
                FrameLayout.LayoutParams videoLayoutParam = new FrameLayout.LayoutParams(mediaVideoViewSize.screenWidth, mediaVideoViewSize.videoHeight);
                if (isLandScape() || horizontalStyle) {
                    videoLayoutParam.gravity = Gravity.CENTER;
                    videoLayoutParam.setMargins(0, 0, 0, 0);

                } else {
                    if (isPcLianmai) {
                        videoLayoutParam.gravity = Gravity.LEFT;
                    }
                    // Reads the field mediaVideoModeInfo, which updateVideoModeAndSize sets just
                    // before calling this.
                    videoLayoutParam.setMargins(0, DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.videoHeightMarginTop), 0, 0);
                }
                videoLayout.setLayoutParams(videoLayoutParam);
                videoLayout.requestLayout();
            }
            Logger2.info(TAG, "fixedVideoLayout isLandScape = " + isLandScape() + " screenWidth = " + mediaVideoViewSize.screenWidth + " videoHeight = " + mediaVideoViewSize.videoHeight + "  isTop = " + horizontalStyle, new Object[0]);
        } else {
            Logger2.info(TAG, "fixedVideoLayout is not checkActivityValid", new Object[0]);
        }
    }

    /**
     * Sizes both containers inside the video area, picks scale modes and saves both view sites to
     * the core. There are three cases in order: connector live with a small preview, two or more
     * streams, and a single stream. The caller passes isScaleModeTop as verticalStyle and
     * topScaleMode as horizontalStyle. The mode info is read fresh from the core here, in a local
     * that shadows the field.
     */
    protected void fixVideoSizeAndMode(MediaVideoViewSize mediaVideoViewSize, boolean verticalStyle, boolean horizontalStyle) {
        Logger2.info(TAG, "fixedVideoSizeAndModeFlag first mediaCore.getStreamListSize() = " + mediaCore.getStreamCount() +
                "((IMediaCoreEXT)ICoreManagerBase.getCore(IMediaCore.class)).getIsConneectorLive() = " + ((LiveMediaCoreApi) ICoreManagerBase.getCore(IMediaCore.class)).isConnectorLive(), new Object[0]);
        MediaVideoModeInfo mediaVideoModeInfo = mediaVideoBasicCore.getMediaVideoModeInfo();
        // While publishing, the second view is a small preview sized from the mode info.
        if (((LiveMediaCoreApi) ICoreManagerBase.getCore(IMediaCore.class)).isConnectorLive()) {
            if (!isLandScape()) {
                Logger2.info(TAG, "mediaVideoViewSize.videoHeight = " + mediaVideoViewSize.videoHeight + "  mediaVideoViewSize.screenWidth = " + mediaVideoViewSize.screenWidth
                        + "   mediaVideoModeInfo.width = " + mediaVideoModeInfo.width + "  mediaVideoModeInfo.height = " + mediaVideoModeInfo.height
                        + "  DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.height) = " + DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.height)
                        + " DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.width) = " + DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.width), new Object[0]);
                // The main video fills the whole area and the preview is pinned centre-right with
                // zero margins.
                setVideo1Size(mediaVideoViewSize.videoHeight, mediaVideoViewSize.screenWidth, 0, 0, 0, 0);
                setPCVideo2Size(DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.height), DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.width), 0, 0, 0, 0, Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                // The saved preview site is measured from the bottom-right. If dip2px gives 1080
                // screen width, 360 preview width and 30 x, the left is 690; the top is the area
                // height minus the preview height and y. Its margin is a fixed 48 dp.
                saveSecondVideoLocation(mediaVideoViewSize.screenWidth - DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.width) - DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.x),
                        mediaVideoViewSize.videoHeight - DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.height) - DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.y),
                        DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.width),
                        DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.height),
                        0, DensityUtil.dip2px(getActivity(), 48.0f));
                saveFirstVideoLocation(0, 0, mediaVideoViewSize.screenWidth, mediaVideoViewSize.videoHeight, 0);
            } else {
                setVideo1Size(mediaVideoViewSize.videoHeight, mediaVideoViewSize.screenWidth, 0, 0, 0, 0);
                // With a web view present the landscape preview sits bottom-right, otherwise
                // centre-right; resetPreviewSizeAndPos applies the same rule when only the web
                // view changes.
                if (hasWebView) {
                    setPCVideo2Size(DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.height), DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.width), 0, 0, 0, 0, Gravity.RIGHT | Gravity.BOTTOM);
                } else {
                    setPCVideo2Size(DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.height), DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.width), 0, 0, 0, 0, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }

                // In landscape the saved margin is twice the y offset plus the preview height, all
                // converted from dp.
                saveSecondVideoLocation(mediaVideoViewSize.screenWidth - DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.width) - DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.x),
                        mediaVideoViewSize.videoHeight - DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.height) - DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.y),
                        DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.width),
                        DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.height),
                        0, DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.y) * 2 + DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.height));
                saveFirstVideoLocation(0, 0, mediaVideoViewSize.screenWidth, mediaVideoViewSize.videoHeight, 0);
            }
            // AspectFit keeps the whole main picture visible, while ClipToBounds fills the
            // preview's box.
            setVideoScaleModes(ConstantsWrapper.ScaleMode.AspectFit, ConstantsWrapper.ScaleMode.ClipToBounds);
        } else if (mediaCore.getStreamCount() >= 2) {
            Logger2.info(TAG, "fixedVideoSizeAndModeFlag mediaCore.getStreamListSize() = " + mediaCore.getStreamCount(), new Object[0]);
            // Vertical style in portrait draws the second stream as a small box. Its left margin
            // is the screen width minus its width and x, and its bottom margin is y. The
            // container's existing gravity is kept because setVideo2Size passes -1.
            if (verticalStyle && !isLandScape()) {

                setVideo1Size(mediaVideoViewSize.videoHeight, mediaVideoViewSize.screenWidth, 0, 0, 0, 0);
                setVideo2Size(DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.height), DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.width), mediaVideoViewSize.screenWidth - DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.width) - DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.x), 0, 0, DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.y));

                saveSecondVideoLocation(mediaVideoViewSize.screenWidth - DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.width) - DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.x),
                        mediaVideoViewSize.videoHeight - DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.height) - DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.y),
                        DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.width),
                        DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.height),
                        0, DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.y) + DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.height));
                saveFirstVideoLocation(0, 0, mediaVideoViewSize.screenWidth, mediaVideoViewSize.videoHeight, 0);

                setVideoScaleModes(ConstantsWrapper.ScaleMode.ClipToBounds, ConstantsWrapper.ScaleMode.ClipToBounds);
            } else {

                // Each view is two thirds of the area height wide, and each is offset from the
                // centre by half the screen minus that width. Example: height 900 and width 1920
                // give views 600 wide; the first gets a left margin of 360 and the second a right
                // margin of 360.
                if (isHappyBasketball()) {
                    setVideo1Size(mediaVideoViewSize.videoHeight, mediaVideoViewSize.videoHeight * 2 / 3, mediaVideoViewSize.screenWidth / 2 - mediaVideoViewSize.videoHeight * 2 / 3, 0, 0, 0);
                    setVideo2Size(mediaVideoViewSize.videoHeight, mediaVideoViewSize.videoHeight * 2 / 3, 0, 0, mediaVideoViewSize.screenWidth / 2 - mediaVideoViewSize.videoHeight * 2 / 3, 0);
                } else {
                    // Otherwise the two streams split the width in half, side by side.
                    setVideo1Size(mediaVideoViewSize.videoHeight, mediaVideoViewSize.screenWidth / 2, 0, 0, 0, 0);
                    setVideo2Size(mediaVideoViewSize.videoHeight, mediaVideoViewSize.screenWidth / 2, mediaVideoViewSize.screenWidth / 2, 0, 0, 0);
                }

                // Both sites start 80 dp down unless horizontalStyle is set, and their style is 0
                // for horizontal and 1 otherwise.
                saveSecondVideoLocation(mediaVideoViewSize.screenWidth / 2, DensityUtil.dip2px(getActivity(), horizontalStyle ? 0.0f : 80.0f),
                        mediaVideoViewSize.screenWidth / 2, mediaVideoViewSize.videoHeight, horizontalStyle ? 0 : 1, 0);
                saveFirstVideoLocation(0, DensityUtil.dip2px(getActivity(), horizontalStyle ? 0.0f : 80.0f), mediaVideoViewSize.screenWidth / 2, mediaVideoViewSize.videoHeight, horizontalStyle ? 0 : 1);
                setVideoScaleModes(ConstantsWrapper.ScaleMode.ClipToBounds, ConstantsWrapper.ScaleMode.ClipToBounds);
            }
        } else {
            // A single stream fills the area; only the scale mode and the saved second site depend
            // on the flags.
            setVideo1Size(mediaVideoViewSize.videoHeight, mediaVideoViewSize.screenWidth, 0, 0, 0, 0);
            // Vertical style and PC lianmai fill and crop the box; other single streams fit inside
            // it.
            if (verticalStyle || isPcLianmai) {
                setVideoScaleModes(ConstantsWrapper.ScaleMode.ClipToBounds, ConstantsWrapper.ScaleMode.ClipToBounds);
            } else {
                setVideoScaleModes(ConstantsWrapper.ScaleMode.AspectFit, ConstantsWrapper.ScaleMode.AspectFit);
            }

            // Phone lianmai reserves a second site that takes its width and offsets from the mode
            // info but has a fixed height of 210 dp.
            if (isPhoneLianmai) {
                saveSecondVideoLocation(mediaVideoViewSize.screenWidth - DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.width) - DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.x),
                        mediaVideoViewSize.videoHeight - DensityUtil.dip2px(getActivity(), 210.0f) - DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.y),
                        DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.width),
                        DensityUtil.dip2px(getActivity(), 210.0f),
                        0, DensityUtil.dip2px(getActivity(), mediaVideoModeInfo.y) + DensityUtil.dip2px(getActivity(), 210.0f));
            } else {
                // Without phone lianmai the second site is saved as an empty box, with only its
                // style set.
                saveSecondVideoLocation(0, 0, 0, 0, horizontalStyle ? 0 : 1, 0);
            }
            // The first site's top is 80 dp unless horizontalStyle is set, matching the two-stream
            // case.
            saveFirstVideoLocation(0, DensityUtil.dip2px(getActivity(), horizontalStyle ? 0.0f : 80.0f), mediaVideoViewSize.screenWidth, mediaVideoViewSize.videoHeight, horizontalStyle ? 0 : 1);
        }
    }

    /**
     * Passes -1 for gravity so the first container keeps whatever gravity it already has; height
     * comes before width.
     */
    private void setVideo1Size(int height, int width, int left, int top, int right, int bottom) {
        Logger2.info(TAG, "setVideo1Size : int height, int width, int left, int top, int right, int bottom :" +
                height + "," + width + "," + left + "," + top + "," + right + "," + bottom, new Object[0]);
        setLayoutSize(firstVideoContainer, height, width, left, top, right, bottom, -1);
    }

    /**
     * Like setVideo2Size, but it also sets gravity, which the connector preview needs to stick to
     * the right edge.
     */
    private void setPCVideo2Size(int height, int width, int left, int top, int right, int bottom, int gravity) {
        Logger2.info(TAG, "setPCVideo2Size : int height, int width, int left, int top, int right, int bottom, int gravity :" +
                height + "," + width + "," + left + "," + top + "," + right + "," + bottom + "," + gravity, new Object[0]);
        setLayoutSize(secondVideoContainer, height, width, left, top, right, bottom, gravity);
    }

    /**
     * Keeps the second container's existing gravity, so a gravity left by setPCVideo2Size stays
     * until that method sets another.
     */
    private void setVideo2Size(int height, int width, int left, int top, int right, int bottom) {
        Logger2.info(TAG, "setVideo2Size : int height, int width, int left, int top, int right, int bottom :" +
                height + "," + width + "," + left + "," + top + "," + right + "," + bottom, new Object[0]);
        setLayoutSize(secondVideoContainer, height, width, left, top, right, bottom, -1);
    }

    /**
     * Changes the container's existing FrameLayout params in place and does nothing if the
     * container or its params are missing. A gravity of -1 means keep the current gravity; any
     * other value replaces it.
     */
    protected void setLayoutSize(FrameLayout container, int height, int width, int left, int top, int right, int bottom, int gravity) {
        if (container != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
            if (params != null) {
                params.height = height;
                params.width = width;
                params.setMargins(left, top, right, bottom);
                if (gravity != -1) {
                    params.gravity = gravity;
                }
                container.setLayoutParams(params);
                container.requestLayout();
            }
        }
    }

    /**
     * Central relayout step. It needs mode info and a valid activity. It reasserts the z-order,
     * then skips work when the request isn't forced and the styles, originalScreen and stream
     * count match the last pass outside connector mode. Otherwise it picks a full-screen or
     * portrait size and a scale flag, lays out the area and containers, and notifies
     * IMediaVideoBasicClient listeners. Example: portrait, verticalStyle 0, originalScreen 1, two
     * streams and no PK give full-screen size with both flags true.
     */
    private void updateVideoModeAndSize(boolean needRefresh) {
        boolean isScaleModeTop = false;
        MediaVideoModeInfo mediaVideoModeInfo = mediaVideoBasicCore.getMediaVideoModeInfo();
        if (mediaVideoModeInfo == null || !checkActivityValid()) {
            Logger2.warn(TAG, "setVideoModeAndSize  MediaVideoModeInfo is null or checkActivityValid is false", new Object[0]);
            return;
        }

        Logger2.info(TAG, "setVideoModeAndSize start needRefresh = " + needRefresh + " mediaVideoModeInfo " + mediaVideoModeInfo, new Object[0]);

        // Runs before the skip check, so every call puts the second surface above the first even
        // when layout is skipped.
        setZOrderOnTopView(false, true);
        secondVideoContainer.bringToFront();
        secondVideoContainer.requestLayout();
        // Connector live never skips, because the preview's size and gravity depend on state that
        // is not part of the cached values.
        if (!needRefresh
                && this.mediaVideoModeInfo != null
                && this.mediaVideoModeInfo.horizontalStyle == mediaVideoModeInfo.horizontalStyle
                && this.mediaVideoModeInfo.verticalStyle == mediaVideoModeInfo.verticalStyle
                && this.mediaVideoModeInfo.originalScreen == mediaVideoModeInfo.originalScreen
                && lastStreamCount == mediaCore.getStreamCount()
                && !((LiveMediaCoreApi) ICoreManagerBase.getCore(IMediaCore.class)).isConnectorLive()) {
            Logger2.info(TAG, "setVideoModeAndSize : needRefresh == false && mMediaVideoModeInfo does not change  return", new Object[0]);
            return;
        }
        Logger2.info(TAG, "setVideoModeAndSize abc ", new Object[0]);
        try {
            // Both cached values are stored before the layout steps, so a later non-forced call
            // compares against them even if a step below throws.
            lastStreamCount = mediaCore.getStreamCount();
            this.mediaVideoModeInfo = mediaVideoModeInfo;
            MediaVideoViewSize mediaVideoViewSizeForFullScreen;
            boolean topScaleMode;
            // In connector mode landscape uses full-screen size with the top flag set; portrait
            // uses the portrait size with it cleared.
            if (((LiveMediaCoreApi) ICoreManagerBase.getCore(IMediaCore.class)).isConnectorLive()) {
                if (isLandScape()) {
                    if (mediaVideoModeInfo.horizontalStyle != 0) {
                        isScaleModeTop = true;
                    }
                    mediaVideoViewSizeForFullScreen = getFullScreenSize();
                    Logger2.info(TAG, "setVideoModeAndSize is LandScape mediaVideoModeInfo = " + mediaVideoModeInfo + " mediaVideoViewSize = " + mediaVideoViewSizeForFullScreen, new Object[0]);
                    topScaleMode = true;
                } else {
                    mediaVideoViewSizeForFullScreen = getPortraitVideoSize(mediaVideoModeInfo.originalScreen);
                    Logger2.info(TAG, "mMediaVideoModeInfo.isConneectorLive = " + this.mediaVideoModeInfo.isConneectorLive + "  setVideoModeAndSize not LandScape mediaVideoModeInfo = " + mediaVideoModeInfo + " mediaVideoViewSize = " + mediaVideoViewSizeForFullScreen, new Object[0]);
                    topScaleMode = false;
                }
            } else if (isLandScape()) {
                if (mediaVideoModeInfo.horizontalStyle != 0) {
                    isScaleModeTop = true;
                }
                mediaVideoViewSizeForFullScreen = getFullScreenSize();
                Logger2.info(TAG, "setVideoModeAndSize is LandScape mediaVideoModeInfo = " + mediaVideoModeInfo + " mediaVideoViewSize = " + mediaVideoViewSizeForFullScreen, new Object[0]);
                topScaleMode = true;
            } else {
                // In portrait a non-zero verticalStyle sets the scale flag; two streams of an
                // originalScreen 1 source set it too, and PK clears it in either case.
                if (mediaVideoModeInfo.verticalStyle != 0) {
                    isScaleModeTop = true;
                } else {
                    isScaleModeTop = false;
                }
                if (mediaCore.getStreamCount() == 2) {
                    if (mediaVideoModeInfo.originalScreen == 1 && mediaVideoModeInfo.verticalStyle == 0) {
                        isScaleModeTop = true;
                    }
                }
                if (shouldPKLianMai) {
                    isScaleModeTop = false;
                }
                if (isScaleModeTop) {
                    mediaVideoViewSizeForFullScreen = getFullScreenSize();
                } else {
                    mediaVideoViewSizeForFullScreen = getPortraitVideoSize(mediaVideoModeInfo.originalScreen);
                }
                // One stream from an originalScreen 1 source is centred with no top margin even
                // without vertical style; this pairs with the 16:9 portrait height.
                if (isScaleModeTop) {
                    topScaleMode = true;
                } else if (mediaVideoModeInfo.originalScreen == 1 && mediaCore.getStreamCount() == 1) {
                    topScaleMode = true;
                } else {
                    topScaleMode = false;
                }
                Logger2.info(TAG, "setVideoModeAndSize not LandScape mediaVideoModeInfo = " + mediaVideoModeInfo + " mediaVideoViewSize = " + mediaVideoViewSizeForFullScreen, new Object[0]);
            }
            //确定视频区域宽高
            fixVideoLayout(mediaVideoViewSizeForFullScreen, topScaleMode);
            //根据视频区域宽高调整两路视频的布局
            fixVideoSizeAndMode(mediaVideoViewSizeForFullScreen, isScaleModeTop, topScaleMode);
            if (videoLayout != null)
                videoLayout.requestLayout();
            // A throw from a listener is logged here and does not reach the outer catch.
            try {
                ICoreManagerBase.notifyClients(IMediaVideoBasicClient.class, "onMediaVideoModeChange");
            } catch (Throwable e) {
                Logger2.error(TAG, e);
            }

        } catch (Throwable e) {
            Logger2.error(TAG, e);
        }
    }

    /**
     * Sets each view's contain view z-order and media overlay flags to the same value, and does
     * nothing unless both views and both contain views exist.
     */
    private void setZOrderOnTopView(boolean first, boolean second) {
        Logger2.info(TAG, "setZOrderOnTopView videoTop " + first + " video2Top = " + second, new Object[0]);
        if (firstVideoView == null || firstVideoView.getContainView() == null || secondVideoView == null || secondVideoView.getContainView() == null) {
            return;
        }
        secondVideoView.getContainView().setZOrderOnTop(second);
        secondVideoView.getContainView().setZOrderMediaOverlay(second);
        firstVideoView.getContainView().setZOrderOnTop(first);
        firstVideoView.getContainView().setZOrderMediaOverlay(first);
        Logger2.info(TAG, "setZOrderOnTopView videoTop " + first + " video2Top = " + second, new Object[0]);
    }

    /**
     * Applies each flag through both setScaleMode and setVideoScaleMode on the matching view,
     * skipping a view that is null.
     */
    protected void setVideoScaleModes(ConstantsWrapper.ScaleMode videoScaleModeFlag, ConstantsWrapper.ScaleMode video2ScaleModeFlag) {
        Logger2.info(TAG, "setVideoScaleModeFlag video1ScaleModeFlag = " + videoScaleModeFlag + " video2ScaleModeFlag = " + video2ScaleModeFlag, new Object[0]);
        if (firstVideoView != null) {
            firstVideoView.setScaleMode(videoScaleModeFlag);
            firstVideoView.setVideoScaleMode(videoScaleModeFlag);
        }
        if (secondVideoView != null) {
            secondVideoView.setScaleMode(video2ScaleModeFlag);
            secondVideoView.setVideoScaleMode(video2ScaleModeFlag);
        }
    }

    /**
     * Forced relayout; onLayoutSizeChanged posts it after 50 ms and onConfigurationChanged removes
     * it before doing a forced relayout itself.
     */
    private Runnable refreshModeRunnable = new Runnable() {
        @Override
        public void run() {
            updateVideoModeAndSize(true);
        }
    };

    /**
     * Posted for 5000 ms after view creation, removed by loadingTimeoutRunnable and onDestroyView.
     */
    private Runnable hideBgRunnable = new Runnable() {
        @Override
        public void run() {
            hideVideoBg();
        }
    };

    private Runnable showSecondVideoInfoRunnable = new Runnable() {
        @Override
        public void run() {
            showSecondVideoInfo();
        }
    };

    /**
     * Cancels any pending debounced relayout and does a forced one now, then updates the
     * background, mic card and media orientation. It records whether the screen is full-screen and
     * moves the VR tips margin.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger2.info(TAG, "onConfigurationChanged configuration = " + newConfig.orientation, new Object[0]);
        if (getHandler() != null) {
            getHandler().removeCallbacks(refreshModeRunnable);
        }
        updateVideoModeAndSize(true);
        setRootBackground(true);
        refreshMicCard();
        mediaCore.changeMediaVideoOrientationImmediately(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        mediaCore.setMediaVideoOrientation(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);

        try {
            // Reads orientation from the current resources, not newConfig, and stores "1" for
            // landscape and "0" otherwise; a throw is only logged.
            ICoreManagerBase.getCore(VideoStatisticsCore.class).getVideoStatisticsData().fullScreen =
                    getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "1" : "0";
        } catch (Throwable e) {
            Logger2.error(TAG, e);
        }

        updateVrTipsMargin(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Debounces size changes: each call removes the pending refresh and posts a new one 50 ms
     * later, so a burst of changes ends in one forced relayout.
     */
    @CoreEvent(coreClientClass = IBasicComponentClient.class)
    public void onLayoutSizeChanged(int w, int h, int oldw, int oldh) {
        Logger2.info(TAG, "onLayoutSizeChanged w = " + w + " h = " + h + " oldw = " + oldw + " oldh = " + oldh, new Object[0]);
        if (getHandler() != null) {
            getHandler().removeCallbacks(refreshModeRunnable);
            if (checkActivityValid()) {
                getHandler().postDelayed(refreshModeRunnable, 50);
            }
        }
    }

    /**
     * Non-forced, so an arriving stream only relays out when the mode or stream count has changed.
     */
    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onMediaVideoBasicStreamArrive(int videoHeight, int videoWidth) {
        // A zero videoHeight or videoWidth is ignored.
        if (videoHeight == 0 || videoWidth == 0) {
            return;
        }
        Logger2.info(TAG, "onMediaVideoBasicStreamArrive MediaVideoModeInfo = " + mediaVideoBasicCore.getMediaVideoModeInfo(), new Object[0]);
        updateVideoModeAndSize(false);
    }

    /**
     * The first event with one stream differs from the starting size of 0 and so forces a
     * relayout; later events force one only when the list size changes.
     */
    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onMediaVideoBasicDecodingVideoSizeChanged(List<StreamInfo> streamList, StreamInfo videoStreamInfo) {
        Logger2.info(TAG, "onMediaVideoBasicDecodingVideoSizeChanged : streamList=" + streamList + " ,videoStreamInfo = " + videoStreamInfo, new Object[0]);

        if (lastStreamListSize == streamList.size()) {
            updateVideoModeAndSize(false);
        }else {
            updateVideoModeAndSize(true);
        }
        lastStreamListSize = streamList.size();
    }

    /**
     * With any stream present the card stays hidden whatever show says; otherwise it follows show.
     */
    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void showMicCardLayout(boolean show) {
        Logger2.info(TAG, "showMicCardLayout visible = " + show, new Object[0]);
        if (mediaCore.getStreamCount() > 0) {
            micLayout.setVisibility(View.GONE);
        } else {
            micLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        refreshMicCard();
    }

    /**
     * The card is shown only when no stream remains; the refresh afterwards picks the auto-stopped
     * card.
     */
    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onMediaVideoBasicAutomaticallyStop() {
        Logger2.info(TAG, "onMediaVideoBasicAutomaticallyStop", new Object[0]);
        if (mediaCore.getStreamCount() <= 0) {
            micLayout.setVisibility(View.VISIBLE);
        }
        refreshMicCard();
    }

    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onShowMediaVideoLoading() {
        Logger2.info(TAG, "onShowMediaVideoLoading", new Object[0]);
        showVideoBg();
    }


    /**
     * Acts only when the event reports no video and no stream exists; then it drops the loading
     * background for the mic card.
     */
    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onMediaVideoBasicFirstHasVideo(int videoAppID, long videoTopAsID, long videoSubscriberTopID, long videoSubscriberSubID, boolean hasVideo) {
        Logger2.info(TAG, "onMediaVideoBasicFirstHasVideo appid = " + videoAppID + " topAsid = " + videoTopAsID + " topsid = " + videoSubscriberTopID + " subsid = " + videoSubscriberSubID + " hasVideo = " + hasVideo, new Object[0]);
        if (!hasVideo && mediaCore.getStreamCount() <= 0) {
            hideVideoBg();
            micLayout.setVisibility(View.VISIBLE);
            refreshMicCard();
        }

    }


    /**
     * Reacts to network loss and return, then to the new link type. Mobile data with a playing
     * stream stops video behind a prompt after 3 s. WiFi restarts video after 3 s if nothing else
     * stopped it, and closes any open prompt.
     */
    @CoreEvent(coreClientClass = IConnectivityClient.class)
    public void onConnectivityChange(IConnectivityCore.ConnectivityState previousState, IConnectivityCore.ConnectivityState currentState) {
        Logger2.info(TAG, "onConnectivityChange previousState = " + previousState.name() + ", currentState = " + currentState.name() + " mediaVideoBasicCore.getVideoStopFlag() = " + mediaVideoBasicCore.getVideoStopFlag() + " mediaCore.getStreamListSize() = " + mediaCore.getStreamCount(), new Object[0]);
        if (previousState != IConnectivityCore.ConnectivityState.NetworkUnavailable && currentState == IConnectivityCore.ConnectivityState.NetworkUnavailable) {
            //网络断掉  隐藏视频显示小卡片
            if (firstVideoContainer.getVisibility() == View.VISIBLE) {
                // INVISIBLE rather than GONE keeps the containers' space while the network is
                // down.
                firstVideoContainer.setVisibility(View.INVISIBLE);
            }
            if (secondVideoContainer.getVisibility() == View.VISIBLE) {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "3948533398996423667channelRelativeLayout2.setVisibility(View.GONE)111", new Object[0]);
                }
                secondVideoContainer.setVisibility(View.INVISIBLE);
            }
            hideVideoBg();
            micLayout.setVisibility(View.VISIBLE);
            refreshMicCard();
        } else if (previousState == IConnectivityCore.ConnectivityState.NetworkUnavailable && currentState != IConnectivityCore.ConnectivityState.NetworkUnavailable) {
            //网络恢复  显示视频隐藏小卡片
            if (!mediaVideoBasicCore.getVideoStopFlag()) {
                // On reconnect, containers come back unless the user stopped video; a view whose
                // state is Video_NULL stays invisible inside its container.
                firstVideoContainer.setVisibility(View.VISIBLE);
                secondVideoContainer.setVisibility(View.VISIBLE);
                if (firstVideoView.getVideoState() == IYYVideoView.VideoState.Video_NULL) {
                    firstVideoView.setVisibility(View.INVISIBLE);
                }
                if (secondVideoView.getVideoState() == IYYVideoView.VideoState.Video_NULL) {
                    secondVideoView.setVisibility(View.INVISIBLE);
                }
                micLayout.setVisibility(View.GONE);
            }
            if (micNetworkText != null) {
                micNetworkText.setVisibility(View.GONE);
            }
            refreshMicCard();
        }

        if (currentState == IConnectivityCore.ConnectivityState.ConnectedViaMobile) {
            if (checkActivityValid() && isPhoneLiveNoWifi() && channelLinkCore.getChannelState() == ChannelState.In_Channel &&
                    mediaCore.getStreamCount() > 0 && mediaCore.getMediaState() == MediaState.Start_Video) {
                // The prompt, stop and card switch run only if all the same conditions still hold
                // when the task runs.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (checkActivityValid() && isPhoneLiveNoWifi() && channelLinkCore.getChannelState() == ChannelState.In_Channel &&
                                mediaCore.getStreamCount() > 0 && mediaCore.getMediaState() == MediaState.Start_Video) {
                            showModeSelectDialog();
                            mediaCore.stopVideo();
                            hideVideoBg();
                            firstVideoContainer.setVisibility(View.GONE);
                            firstVideoView.setKeepScreenOn(false);
                            if (!Logger2.isLogLevelAboveDebug()) {
                                Logger2.debug(this, "3948533398996423667channelRelativeLayout2.setVisibility(View.GONE)222", new Object[0]);
                            }
                            secondVideoContainer.setVisibility(View.GONE);
                            secondVideoView.setKeepScreenOn(false);
                            micLayout.setVisibility(View.VISIBLE);
                            refreshMicCard();
                        }
                    }
                }, 3 * 1000l);//这里有3S的延时，需要做判断
            } else {
                // Reached on mobile data when the earlier conditions fail, such as not yet in the
                // channel or no stream playing; the toast itself still needs no free data plan.
                showNonWifiToast();
            }
        }

        if (currentState == IConnectivityCore.ConnectivityState.ConnectedViaWifi) {
            // The restart also needs video to exist, not be playing, no user stop, and the
            // fragment to be resumed when the task runs.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isPhoneLiveWifi() && channelLinkCore.getChannelState() == ChannelState.In_Channel &&
                            mediaCore.getMediaState() != MediaState.Start_Video && mediaCore.hasVideo() && !mediaVideoBasicCore.getVideoStopFlag()) {
                        if (isResumed()) {
                            Logger2.info(TAG, "onConnectivityChange ConnectedViaWifi is startVideo", new Object[0]);
                            mediaCore.startVideo();
                            micLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }, 3 * 1000l);
            // A non-WiFi prompt left open from the mobile case is dismissed as soon as WiFi
            // connects, without waiting for the delay.
            if (dialogLinkManager != null) {
                if (dialogLinkManager.isDialogShowing()) {
                    dialogLinkManager.dismissDialog();
                }
            }
        }
    }

    /**
     * Same one-time non-WiFi toast as at view creation, without the activity type and
     * free-data-guide checks.
     */
    @CoreEvent(coreClientClass = ITouchComponentClient.class)
    public void onSwipeVertical() {
        Logger2.info(TAG, "onSwipeVertical", new Object[0]);
        if (isPhoneLiveNoWifi() && mediaVideoBasicCore.isConnectivityPromptEnabled() && !mediaVideoBasicCore.isAutoSwitchEnabled()) {
            showNonWifiToast();
            mediaVideoBasicCore.setConnectivityPromptEnabled(false);
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelInfo(ChannelInfo curChannelInfo) {
        Logger2.info(TAG, "updateCurrentChannelInfo  channelInfo = " + curChannelInfo, new Object[0]);
        refreshMicCard();
    }

    /**
     * The first rendered frame ends the loading state.
     */
    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onMediaVideoFirstFrameRenderNotify() {
        Logger2.info(TAG, "onMediaVideoFirstFrameRenderNotify", new Object[0]);
        hideVideoBg();
    }

    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onHideMediaVideoLoading() {
        Logger2.info(TAG, "onHideMediaVideoLoading", new Object[0]);
        hideVideoBg();
    }

    /**
     * With no network it only shows the network text. Otherwise it shows the background, starts
     * the animation and sets the text: the code rate being switched to if a valid change is in
     * progress with a non-negative index, else the loading text.
     */
    private void showVideoBg() {
        Logger2.info(TAG, "showLinearlayout_videobg", new Object[0]);

        if (checkActivityValid()) {
            try {
                if (isLandScape()) {
                    videoBgView.setBackgroundResource(R.drawable.live_room_loading_bg);
                } else {
                    videoBgView.setBackgroundResource(R.drawable.live_room_loading_bg);
                }
            } catch (Throwable e) {
                Logger2.error(TAG, e);
            }
            if (isNotPhoneLive()) {
                micNetworkText.setVisibility(View.VISIBLE);
            } else {
                micNetworkText.setVisibility(View.GONE);
                videoBgView.setVisibility(View.VISIBLE);
                showLoadingAnimation();

                YYVideoCodeRateInfo videoCodeRateInfo = firstVideoView.getVideoCodeRateInfo();

                // Example: state Changing, index 1, rate list [500, 1000] gives rate 1000, which
                // getCodeRateName puts in the 800–1200 bucket.
                if (videoCodeRateInfo != null && videoCodeRateInfo.isValid() && videoCodeRateInfo.state == YYVideoCodeRateInfo.State.Changing && videoCodeRateInfo.getCurrentIndex() >= 0) {
                    codeRateText.setText(getString(R.string.str_video_code_rate_changing, getCodeRateName(videoCodeRateInfo)));
                } else {
                    codeRateText.setText(getString(R.string.str_video_loading_state));
                }
                codeRateText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posted 5 s after updateVrTips shows the tips; hideVrTips removes it.
     */
    private Runnable hideVrTipsRunnable = new Runnable() {
        @Override
        public void run() {
            hideVrTips();
        }
    };

    /**
     * Also cancels a pending loading timeout so it does not bring the background back after video
     * has started. It stops the loading image's animation before hiding the views.
     */
    private void hideVideoBg() {
        Logger2.info(TAG, "hideLinearlayout_videobg", new Object[0]);
        if (getHandler() != null) {
            getHandler().removeCallbacks(loadingTimeoutRunnable);
        }
        ((AnimationDrawable) loadingImage.getDrawable()).stop();
        videoBgView.setVisibility(View.GONE);
        loadingImage.setVisibility(View.GONE);
        codeRateText.setVisibility(View.GONE);

    }

    /**
     * Runs the full state handling and then refreshes the mic card.
     */
    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onVideoChanged() {
        Logger2.info(TAG, "onVideoChanged start", new Object[0]);
        onVideoStateChanged();
        Logger2.info(TAG, "onVideoChanged over", new Object[0]);
        refreshMicCard();
    }

    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onClickVrSensor() {
        // Toggles the sensor and saves the result with setVrSensorEnabled, the setting onResume and
        // setupVrMode read. The toast appears only when the sensor is turned off.
        if (null != vrMotionWrapper) {
            if (vrMotionWrapper.isEnabled()) {
                vrMotionWrapper.stop();
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(TAG, "onClickVrSensor mVRMotionWithTouchWrapper disableSensor", new Object[0]);
                }
            } else {
                vrMotionWrapper.start();
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(TAG, "onClickVrSensor mVRMotionWithTouchWrapper enableSensor", new Object[0]);
                }
            }
            // The saved setting is read back from the controller after the toggle rather than
            // assumed.
            boolean newEnabled = vrMotionWrapper.isEnabled();
            if (!newEnabled) {
                toast(R.string.vr_sensor_close_tips);
            }
            ((LiveMediaCoreApi) mediaCore).setVrSensorEnabled(newEnabled);
            ICoreManagerBase.notifyClients(IProfileBasicClient.class, "setVRMotionWithTouchWrapper");
        }
    }

    /**
     * For a camera-opened stream, reports failure after 2 s when window surfaces are unsupported
     * or the filter check fails. Otherwise it creates the gesture controller once, routes
     * first-view touches and zoom changes through it, and tells profile clients after 2 s. When
     * the camera is not open it drops any controller and touch listener.
     */
    private void setupVrMode() {
        if (((LiveMediaCoreApi) mediaCore).isCameraOpened()) {
            Logger2.info(TAG, "is vr stream mode", new Object[0]);
            if (!YYVideoView.isWindowSurfaceCreationSupported()) {
                Logger2.info(TAG, "isWindowSurfaceCreationSupport = " + YYVideoView.isWindowSurfaceCreationSupported(), new Object[0]);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ICoreManagerBase.notifyClients(IProfileBasicClient.class, "notifyJoinVrLiveFailed");
                    }
                }, 2 * 1000);
            } else if (vrLiveManager.isPrivateChatFiltered()) {
                Logger2.info(TAG, "isVrLiveBlackList = " + vrLiveManager.isPrivateChatFiltered(), new Object[0]);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ICoreManagerBase.notifyClients(IProfileBasicClient.class, "notifyJoinVrLiveFailed");
                    }
                }, 2 * 1000);
            } else {
                // Created once per stream; later Video_Start events only set the listener and
                // touch handler again and repeat the delayed notifications.
                if (vrMotionWrapper == null) {
                    vrMotionWrapper = GestureController.create(getContext());
                    float beautyLevel = ((LiveMediaCoreApi) mediaCore).getVrZoom();
                    vrMotionWrapper.setZoom(beautyLevel);
                    vrMotionWrapper.resetZoom();
                    // hasZoomed is stored as the emotion-enabled flag, which gates this setup and
                    // also updateVrTips.
                    vrLiveManager.setEmotionEnabled(vrMotionWrapper.hasZoomed());
                    if (!vrLiveManager.isEmotionEnabled()) {
                        Logger2.info(TAG, "isSensorSupport = " + vrMotionWrapper.hasZoomed(), new Object[0]);
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ICoreManagerBase.notifyClients(IProfileBasicClient.class, "notifyJoinVrLiveFailed");
                            }
                        }, 2 * 1000);
                        // The controller is dropped before returning, so the next Video_Start
                        // tries the setup again.
                        vrMotionWrapper = null;
                        return;
                    }

                    if (((LiveMediaCoreApi) mediaCore).isVrSensorEnabled()) {
                        // 陀螺仪可用且开启
                        vrMotionWrapper.start();
                        if (!Logger2.isLogLevelAboveDebug()) {
                            Logger2.debug(TAG, "bindVideoVRMotionWithTouchWrapper mVRMotionWithTouchWrapper enableSensor", new Object[0]);
                        }
                    } else {
                        // 陀螺仪不可用或关闭
                        vrMotionWrapper.stop();
                        if (!Logger2.isLogLevelAboveDebug()) {
                            Logger2.debug(TAG, "bindVideoVRMotionWithTouchWrapper mVRMotionWithTouchWrapper disableSensor", new Object[0]);
                        }
                    }
                }

                // Gesture values are written back through setVrZoom, the same value the
                // wrapper's zoom is set from.
                vrMotionWrapper.setValueListener(new GestureController.ValueListener() {
                    @Override
                    public void onValueChanged(float value) {
                        ((LiveMediaCoreApi) mediaCore).setVrZoom(value);
                    }
                });

                // Touches are consumed only while a controller exists; if it has been dropped but
                // this listener is still set, touches pass through.
                firstVideoView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (vrMotionWrapper != null) {
                            vrMotionWrapper.onTouchEvent(event);
                            return true;
                        }
                        return false;
                    }
                });

                getHandler().postDelayed(new Runnable() {
                    public void run() {
                        ICoreManagerBase.notifyClients(IProfileBasicClient.class, "showVRMotionWithTouchWrapper");
                        ICoreManagerBase.notifyClients(IProfileBasicClient.class, "setVRMotionWithTouchWrapper");
                    }
                }, 2 * 1000);
            }
        } else {
            if (null != vrMotionWrapper) {
                if (vrMotionWrapper.isEnabled()) {
                    vrMotionWrapper.stop();
                }
                firstVideoView.setOnTouchListener(null);
                vrMotionWrapper = null;
            }
        }
    }

    /**
     * Removes the touch routing but keeps the controller, which is only dropped by onResume,
     * onDestroy or setupVrMode.
     */
    private void destroyVrMode() {
        if (null != vrMotionWrapper) {
            firstVideoView.setOnTouchListener(null);
            getHandler().postDelayed(new Runnable() {
                public void run() {
                    ICoreManagerBase.notifyClients(IProfileBasicClient.class, "showVRMotionWithTouchWrapper");
                }
            }, 2 * 1000);
        }
    }

    /**
     * Shows VR tips sized to the first view's site, with an 80 dp top margin in portrait when the
     * site style is 1, and hides them after 5 s. It calls setMirror(true) after showing, and the
     * condition needs isMirrored false, so later calls skip while that stays set. Without the
     * camera open, any visible tips are hidden.
     */
    private void updateVrTips(boolean verticalStyle) {
        if (((LiveMediaCoreApi) mediaCore).isCameraOpened()) {
            if (!((LiveMediaCoreApi) mediaCore).isMirrored() &&
                    !vrLiveManager.isPrivateChatFiltered() &&
                    vrLiveManager.isEmotionEnabled()) {
                MediaVideoViewSite site = mediaVideoBasicCore.getMediaVideoViewSite();
                if (site != null) {
                    FrameLayout.LayoutParams vrTipsLayoutParam = (FrameLayout.LayoutParams) vrTipsLayout.getLayoutParams();
                    vrTipsLayoutParam.height = site.getHeight();
                    vrTipsLayoutParam.setMargins(0, DensityUtil.dip2px(getActivity(), verticalStyle
                            && site.getStyle() == 1 ? 80 : 0), 0, 0);
                    vrTipsLayout.setLayoutParams(vrTipsLayoutParam);
                    vrTipsLayout.setVisibility(View.VISIBLE);
                    getHandler().postDelayed(hideVrTipsRunnable, 5 * 1000);
                    ((LiveMediaCoreApi) mediaCore).setMirror(true);
                }
            }
        } else if (vrTipsLayout.getVisibility() != View.GONE) {
            vrTipsLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Applies the same height and margin as updateVrTips without showing the tips or touching the
     * mirror flag.
     */
    private void updateVrTipsMargin(boolean verticalStyle) {
        if (((LiveMediaCoreApi) mediaCore).isCameraOpened() ||
                vrTipsLayout.getVisibility() == View.VISIBLE) {
            MediaVideoViewSite site = mediaVideoBasicCore.getMediaVideoViewSite();
            if (site != null) {
                FrameLayout.LayoutParams vrTipsLayoutParam = (FrameLayout.LayoutParams) vrTipsLayout.getLayoutParams();
                vrTipsLayoutParam.height = site.getHeight();
                vrTipsLayoutParam.setMargins(0, DensityUtil.dip2px(getActivity(), verticalStyle
                        && site.getStyle() == 1 ? 80 : 0), 0, 0);
                vrTipsLayout.setLayoutParams(vrTipsLayoutParam);
            }
        }
    }

    /**
     * Also cancels the pending auto-hide so it cannot run later.
     */
    private void hideVrTips() {
        if (vrTipsLayout.getVisibility() != View.GONE) {
            vrTipsLayout.setVisibility(View.GONE);
        }
        getHandler().removeCallbacks(hideVrTipsRunnable);
    }

    /**
     * Maps both views' states to container visibility, keep-screen-on, loading and mic card, but
     * only in or entering a channel with a valid activity. Video_NULL hides a container;
     * Video_Start shows it with the screen kept on. Video_Loading prompts on mobile data, honours
     * a user stop, or shows the view and arms the loading timeout. VR setup follows the first view
     * alone.
     */
    private synchronized void onVideoStateChanged() {
        boolean portrait;
        if (checkActivityValid() && firstVideoView != null && secondVideoView != null) {
            Logger2.info(TAG, "videoChanged HasVideo = " + mediaCore.hasVideo() + " channelState = " + channelLinkCore.getChannelState().name() + ", videoState = " + firstVideoView.getVideoState().name() + ", video2State = " + secondVideoView.getVideoState().name()
                    + " mediaCore.getMediaState()= " + mediaCore.getMediaState() + " mediaVideoBasicCore.getVideoStopFlag() = " + mediaVideoBasicCore.getVideoStopFlag(), new Object[0]);

            // Outside these two channel states no view changes are made.
            if (channelLinkCore.getChannelState() == ChannelState.In_Channel || channelLinkCore.getChannelState() == ChannelState.Entering_Channel) {
                if (firstVideoView.getVideoState() == IYYVideoView.VideoState.Video_Start) {
                    Logger2.info(TAG, "videoChanged vr mode create VideoState = " + firstVideoView.getVideoState(), new Object[0]);
                    setupVrMode();
                    portrait = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                    updateVrTips(portrait);
                } else if (firstVideoView.getVideoState() == IYYVideoView.VideoState.Video_NULL) {
                    Logger2.info(TAG, "videoChanged vr mode destroy VideoState = " + firstVideoView.getVideoState(), new Object[0]);
                    hideVrTips();
                    destroyVrMode();
                }
                // Either view starting is enough to drop the loading background.
                if (firstVideoView.getVideoState() == IYYVideoView.VideoState.Video_Start || secondVideoView.getVideoState() == IYYVideoView.VideoState.Video_Start) {
                    hideVideoBg();
                }

                // With both views empty, no relayout runs and both containers are simply hidden.
                if (firstVideoView.getVideoState() == IYYVideoView.VideoState.Video_NULL && secondVideoView.getVideoState() == IYYVideoView.VideoState.Video_NULL) {
                    firstVideoContainer.setVisibility(View.GONE);
                    firstVideoView.setKeepScreenOn(false);
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(this, "3948533398996423667channelRelativeLayout2.setVisibility(View.GONE)333", new Object[0]);
                    }
                    secondVideoContainer.setVisibility(View.GONE);
                    secondVideoView.setKeepScreenOn(false);

                } else {
                    // Non-forced, so a relayout happens only if the mode or stream count changed.
                    updateVideoModeAndSize(false);
                    if (firstVideoView.getVideoState() == IYYVideoView.VideoState.Video_NULL) {
                        Logger2.info(TAG, "videoChanged video null", new Object[0]);
                        firstVideoContainer.setVisibility(View.GONE);
                        firstVideoView.setKeepScreenOn(false);
                    } else if (firstVideoView.getVideoState() == IYYVideoView.VideoState.Video_Loading) {
                        // Mobile data with auto switch enabled stops the playing stream behind the
                        // prompt and shows the mic card.
                        if (shouldShowModeSelectDialog() && mediaCore.getMediaState() == MediaState.Start_Video) {
                            Logger2.info(TAG, "videoChanged video shouldShowModeSelectDialog", new Object[0]);
                            showModeSelectDialog();
                            mediaCore.stopVideo();
                            micLayout.setVisibility(View.VISIBLE);
                            firstVideoContainer.setVisibility(View.GONE);
                            firstVideoView.setKeepScreenOn(false);
                            hideVideoBg();
                        } else if (mediaVideoBasicCore.getVideoStopFlag()) {
                            Logger2.info(TAG, "videoChanged video is yin ping", new Object[0]);
                            if (mediaCore.getMediaState() == MediaState.Start_Video) {
                                mediaCore.stopVideo();
                            }
                            micLayout.setVisibility(View.VISIBLE);
                            firstVideoContainer.setVisibility(View.GONE);
                            firstVideoView.setKeepScreenOn(false);
                            hideVideoBg();
                            Logger2.info(TAG, "videoChanged video is yin ping over", new Object[0]);

                        } else {
                            micLayout.setVisibility(View.GONE);
                            firstVideoContainer.setVisibility(View.VISIBLE);
                            firstVideoView.setKeepScreenOn(false);
                            firstVideoView.setVisibility(View.VISIBLE);
                            // The 600 ms loading check is armed only while the other view is not
                            // already playing.
                            if (secondVideoView.getVideoState() != IYYVideoView.VideoState.Video_Start) {
                                getHandler().postDelayed(loadingTimeoutRunnable, 600);
                            }
                            Logger2.info(TAG, "videoChanged video is loading", new Object[0]);
                        }
                    } else if (firstVideoView.getVideoState() == IYYVideoView.VideoState.Video_Start) {
                        micLayout.setVisibility(View.GONE);
                        firstVideoContainer.setVisibility(View.VISIBLE);
                        firstVideoView.setKeepScreenOn(true);
                        firstVideoView.setVisibility(View.VISIBLE);
                    }
                    // Same handling for the second view, with its own log tags; both branches can
                    // run for one event.
                    if (secondVideoView.getVideoState() == IYYVideoView.VideoState.Video_NULL) {
                        if (!Logger2.isLogLevelAboveDebug()) {
                            Logger2.debug(this, "3948533398996423667channelRelativeLayout2.setVisibility(View.GONE)444", new Object[0]);
                        }
                        secondVideoContainer.setVisibility(View.GONE);
                        secondVideoView.setKeepScreenOn(false);
                        Logger2.info(TAG, "videoChanged video2 null", new Object[0]);
                    } else if (secondVideoView.getVideoState() == IYYVideoView.VideoState.Video_Loading) {
                        if (shouldShowModeSelectDialog() && mediaCore.getMediaState() == MediaState.Start_Video) {
                            Logger2.info(TAG, "videoChanged video2 shouldShowModeSelectDialog", new Object[0]);
                            showModeSelectDialog();
                            mediaCore.stopVideo();
                            micLayout.setVisibility(View.VISIBLE);
                            if (!Logger2.isLogLevelAboveDebug()) {
                                Logger2.debug(this, "3948533398996423667channelRelativeLayout2.setVisibility(View.GONE)555", new Object[0]);
                            }
                            secondVideoContainer.setVisibility(View.GONE);
                            secondVideoView.setKeepScreenOn(false);
                            hideVideoBg();
                        } else if (mediaVideoBasicCore.getVideoStopFlag()) {
                            Logger2.info(TAG, "videoChanged video2 is yin ping", new Object[0]);
                            if (mediaCore.getMediaState() == MediaState.Start_Video) {
                                mediaCore.stopVideo();
                            }
                            micLayout.setVisibility(View.VISIBLE);
                            if (!Logger2.isLogLevelAboveDebug()) {
                                Logger2.debug(this, "3948533398996423667channelRelativeLayout2.setVisibility(View.GONE)666", new Object[0]);
                            }
                            secondVideoContainer.setVisibility(View.GONE);
                            secondVideoView.setKeepScreenOn(false);
                            hideVideoBg();
                            Logger2.info(TAG, "videoChanged video2 is yin ping over", new Object[0]);
                        } else {
                            micLayout.setVisibility(View.GONE);
                            secondVideoContainer.setVisibility(View.VISIBLE);
                            secondVideoView.setKeepScreenOn(false);
                            secondVideoView.setVisibility(View.VISIBLE);
                            if (firstVideoView.getVideoState() != IYYVideoView.VideoState.Video_Start) {
                                getHandler().postDelayed(loadingTimeoutRunnable, 600);
                            }
                            Logger2.info(TAG, "videoChanged video2 is loading", new Object[0]);
                        }
                    } else if (secondVideoView.getVideoState() == IYYVideoView.VideoState.Video_Start) {
                        micLayout.setVisibility(View.GONE);
                        secondVideoContainer.setVisibility(View.VISIBLE);
                        secondVideoView.setKeepScreenOn(true);
                        secondVideoView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            Logger2.info(TAG, "videoChanged is not checkActivityValid", new Object[0]);
        }

    }

    /**
     * Runs 600 ms after a view starts loading. If the two views are not both started and at least
     * one is still loading, it cancels the 5 s auto-hide and shows the loading background, which
     * then stays until a start or first frame hides it. Example: first view Video_Loading and
     * second Video_NULL shows the background.
     */
    private Runnable loadingTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (checkActivityValid()) {

                if (!(firstVideoView.getVideoState() == IYYVideoView.VideoState.Video_Start && secondVideoView.getVideoState() == IYYVideoView.VideoState.Video_Start) && (firstVideoView.getVideoState() == IYYVideoView.VideoState.Video_Loading || secondVideoView.getVideoState() == IYYVideoView.VideoState.Video_Loading)) {
                    getHandler().removeCallbacks(hideBgRunnable);
                    showVideoBg();
                    hideVrTips();
                }

            }
        }
    };

    /**
     * Falls back to MicQueue_Mode when there is no current channel info or it has no mode.
     */
    private ChannelInfo.ChannelMode getChannelMode() {
        if (channelLinkCore.getCurrentChannelInfo() != null && channelLinkCore.getCurrentChannelInfo().channelMode != null) {
            Logger2.info(TAG, "getChannelMode : " + channelLinkCore.getCurrentChannelInfo().channelMode, new Object[0]);
            return channelLinkCore.getCurrentChannelInfo().channelMode;
        } else {
            Logger2.info(TAG, "getChannelMode : " + ChannelInfo.ChannelMode.MicQueue_Mode, new Object[0]);
            return ChannelInfo.ChannelMode.MicQueue_Mode;
        }
    }

    /**
     * Landscape and portrait each get their own background drawable; a failure to load is only
     * logged.
     */
    private void setRootBackground(boolean reset) {
        Logger2.info(TAG, "setRootViewBackgroundResource : flag=" + reset, new Object[0]);
        if (checkActivityValid()) {
            try {
                if (isLandScape()) {
                    rootLayout.setBackgroundResource(R.drawable.mediavideo_basic_bg_horizontal);
                } else {
                    rootLayout.setBackgroundResource(R.drawable.mediavideo_basic_bg_vertical);
                }
            } catch (Throwable e) {
                Logger2.error(TAG, e);
            }
        }
    }

    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onSetNoMaixuModeImageTopMicShow(boolean freeModeImageTopMic) {
        Logger2.info(TAG, "onSetNoMaixuModeImageTopMicShow : freeModeImageTopMic=" + freeModeImageTopMic, new Object[0]);
        refreshMicCard();
    }

    /**
     * Puts the card back to its default image and background for the current orientation, and
     * hides the card layout and network text.
     */
    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onLeaveClear() {
        Logger2.info(TAG, "onLeaveClear", new Object[0]);
        if (micLayout != null) {
            micLayout.setVisibility(View.GONE);
        }
        if (micCardImage != null) {
            micCardImage.setImageResource(R.drawable.basic_mediavideo_iv_mic_card);
            micCardImage.setVisibility(View.VISIBLE);
        }
        if (micNetworkText != null) {
            micNetworkText.setVisibility(View.GONE);
        }
        if (micCardBgImage != null) {
            if (isLandScape()) {
                micCardBgImage.setImageResource(R.drawable.mediavideo_basic_bg_horizontal);
            } else {
                micCardBgImage.setImageResource(R.drawable.mediavideo_basic_bg_vertical);
            }
        }
    }

    /**
     * Adds nothing to the parent's handling.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
    }

    /**
     * Returns at once unless both card images exist and both the background image and the card
     * layout are visible. In MicQueue_Mode a card URL wins, then a resource id, then the default
     * from setMicImageResource. In other modes the template decides between the default and a
     * plain background, with the small card shown only if the core asks for it.
     */
    private void refreshMicCard() {
        if (micCardBgImage == null || micCardImage == null || micCardBgImage.getVisibility() != View.VISIBLE || micLayout == null || micLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean isLandscape = isLandScape();
        if (isNotPhoneLive()) {
            micNetworkText.setVisibility(View.VISIBLE);
        } else {
            micNetworkText.setVisibility(View.GONE);
        }
        if (getChannelMode() == ChannelInfo.ChannelMode.MicQueue_Mode) {
            Logger2.info(TAG, "channelModeBackGroundChange MicQueue_Mode", new Object[0]);
            String foreImagePath;
            int resourceId;
            if (isLandscape) {
                foreImagePath = mediaVideoBasicCore.getMicCardUrlLandscape();
            } else {
                foreImagePath = mediaVideoBasicCore.getMicCardUrlPortrait();
            }
            if (isLandscape) {
                resourceId = mediaVideoBasicCore.getMicCardResourceLandscape();
            } else {
                resourceId = mediaVideoBasicCore.getMicCardResourcePortrait();
            }
            ImageView.ScaleType scaleType = mediaVideoBasicCore.getMicCardScaleType();
            // For a URL, portrait aligns the image to the top below an 80 dp padding, and
            // landscape uses the core's scale type with no padding; the small card is hidden and a
            // transparent placeholder shows while loading.
            if (!TextUtils.isEmpty(foreImagePath)) {
                if (isLandscape) {
                    if (scaleType != null) {
                        micCardBgImage.setScaleType(scaleType);
                    }
                    micCardBgImage.setPadding(0, 0, 0, 0);
                } else {
                    micCardBgImage.setScaleType(ImageView.ScaleType.FIT_START);
                    if (checkActivityValid()) {
                        micCardBgImage.setPadding(0, DensityUtil.dip2px(getActivity(), 80.0f), 0, 0);
                    }
                }
                micCardImage.setVisibility(View.GONE);
                ImageLoader.loadImage(foreImagePath, micCardBgImage, ImageOptions.defaultOptions(), R.drawable.basic_mediavideo_transparent);
            } else if (resourceId != 0) {
                if (scaleType != null)
                    micCardBgImage.setScaleType(scaleType);
                micCardBgImage.setPadding(0, 0, 0, 0);
                micCardImage.setVisibility(View.GONE);
                micCardBgImage.setImageResource(resourceId);
            } else {
                setMicImageResource(isLandscape);
            }
        } else {
            Logger2.info(TAG, "channelModeBackGroundChange NOT MicQueue_Mode ", new Object[0]);
            if (TemplateSelector.getInstance().getTemplateHandler().isShowMicImage()) {
                setMicImageResource(isLandscape);
            } else {
                // This flag only decides whether the small card shows over the plain background.
                if (mediaVideoBasicCore.isNoMaixuModeImageTopMicShow()) {
                    micCardImage.setImageResource(R.drawable.basic_mediavideo_iv_mic_card);
                    micCardImage.setVisibility(View.VISIBLE);
                } else {
                    micCardImage.setVisibility(View.GONE);
                }
                micCardBgImage.setPadding(0, 0, 0, 0);
                micCardBgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (isLandscape) {
                    micCardBgImage.setImageResource(R.drawable.mediavideo_basic_bg_horizontal);
                } else {
                    micCardBgImage.setImageResource(R.drawable.mediavideo_basic_bg_vertical);
                }
            }
        }
    }

    /**
     * The first match wins. The card follows hasVideo when the core ties it to video. After a user
     * stop, the no-video card shows. With a network, or an invalid activity, the card shows until
     * the ent connection is STATE_READY. With no network, the card shows.
     */
    private void setMicImageResource(boolean isLandScapeFlag) {
        Logger2.info(TAG, "setMicImageResource : isLandScapeFlag = " + isLandScapeFlag, new Object[0]);
        if (mediaVideoBasicCore.isVideoAutomaticallyStopped()) {
            if (mediaCore.hasVideo()) {
                micCardImage.setVisibility(View.GONE);
            } else {
                micCardImage.setImageResource(R.drawable.basic_mediavideo_iv_mic_card);
                micCardImage.setVisibility(View.VISIBLE);
            }
        } else if (mediaVideoBasicCore.getVideoStopFlag()) {
            micCardImage.setImageResource(R.drawable.basic_mediavideo_novideo_iv_mic_card);
            micCardImage.setVisibility(View.VISIBLE);
        } else if (!checkActivityValid() || NetworkUtil.isNetworkAvailable(getActivity())) {
            if (ICoreManagerBase.getEntCore().getConnectState() != IEntClient.SvcConnectState.STATE_READY) {
                micCardImage.setImageResource(R.drawable.basic_mediavideo_iv_mic_card);
                micCardImage.setVisibility(View.VISIBLE);
            } else {
                micCardImage.setVisibility(View.GONE);
            }
        } else {
            micCardImage.setImageResource(R.drawable.basic_mediavideo_iv_mic_card);
            micCardImage.setVisibility(View.VISIBLE);
        }
        // The background is reset after the card choice so any padding or scale type left by a URL
        // or resource card is cleared.
        micCardBgImage.setPadding(0, 0, 0, 0);
        micCardBgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (isLandScapeFlag) {
            micCardBgImage.setImageResource(R.drawable.mediavideo_basic_bg_horizontal);
        } else {
            micCardBgImage.setImageResource(R.drawable.mediavideo_basic_bg_vertical);
        }
    }

    /**
     * Shows a non-empty portrait URL at once and stores it; only the portrait argument is used
     * here. refreshMicCard then applies the core's URLs if the card is visible.
     */
    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onSetMicCardUrl(String micCardUrlPortrait, String micCardUrlLandscape) {
        Logger2.info(TAG, "onSetMicCardUrl : micCardUrlPortrait = " + micCardUrlPortrait + ",micCardUrlLandscape = " + micCardUrlLandscape, new Object[0]);
        if (micCardBgImage != null && !TextUtils.isEmpty(micCardUrlPortrait)) {
            micCardUrl = micCardUrlPortrait;
            ImageLoader.displayImage(micCardBgImage, micCardUrlPortrait, R.drawable.basic_mediavideo_transparent);
        }
        refreshMicCard();
    }

    /**
     * The resource ids are only logged; refreshMicCard reads the current ids from the core.
     */
    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onSetMicCardUrlResource(int micCardUrlResourcePortrait, int micCardUrlResourceLandscape) {
        Logger2.info(TAG, "onSetMicCardUrlResource : micCardUrlResourcePortrait = " + micCardUrlResourcePortrait + ",micCardUrlResourceLandscape = " + micCardUrlResourceLandscape, new Object[0]);
        refreshMicCard();

    }

    /**
     * True on a non-WiFi connection; unlike isNotPhoneLive it does not check the activity first.
     */
    private boolean isPhoneLiveNoWifi() {
        return NetworkUtil.isNetworkAvailable(getActivity()) && !NetworkUtil.isWifiActive(getActivity());
    }

    private boolean isPhoneLiveWifi() {
        return (checkActivityValid() && NetworkUtil.isNetworkAvailable(getActivity()) && NetworkUtil.isWifiActive(getActivity()));
    }

    /**
     * False whenever the activity is not valid, so callers fall back to portrait layout.
     */
    public boolean isLandScape() {
        return checkActivityValid() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * With no network both containers are hidden and the card shown before the refresh, which lets
     * refreshMicCard pass its visibility check.
     */
    private void updateNetworkViews() {
        if (isNotPhoneLive()) {
            firstVideoContainer.setVisibility(View.GONE);
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "3948533398996423667channelRelativeLayout2.setVisibility(View.GONE)777", new Object[0]);
            }
            secondVideoContainer.setVisibility(View.GONE);
            micLayout.setVisibility(View.VISIBLE);
            checkNetToast();
        }
        refreshMicCard();
    }

    /**
     * True only with a valid activity and no network.
     */
    private boolean isNotPhoneLive() {
        return checkActivityValid() && !NetworkUtil.isNetworkAvailable(getActivity());
    }

    /**
     * Buckets the current code rate into one of four labels: up to 800, up to 1200, below 4000,
     * and everything else including 0 or negative rates. Example: 1200 falls in the second bucket
     * and 4000 in the fourth. Without info or a list, or with an index past the list's end, it
     * returns the third label.
     */
    public static String getCodeRateName(YYVideoCodeRateInfo videoCodeRateInfo) {
        int index = videoCodeRateInfo != null ? videoCodeRateInfo.getCurrentIndex() : -1;
        int WaterfallStreamClearFlag = -1;
        if (videoCodeRateInfo != null && videoCodeRateInfo.codeRateList != null && videoCodeRateInfo.codeRateList.size() > index) {
            int videoRate = videoCodeRateInfo.codeRateList.get(index);
            if (videoRate > 0 && videoRate <= 800) {
                WaterfallStreamClearFlag = 0;
            } else if (videoRate > 800 && videoRate <= 1200) {
                WaterfallStreamClearFlag = 1;
            } else if (videoRate > 1200 && videoRate < 4000) {
                WaterfallStreamClearFlag = 2;
            } else {
                WaterfallStreamClearFlag = 3;
            }
        }


        switch (WaterfallStreamClearFlag) {
            case 0:
                return "流畅";
            case 1:
                return "高清";
            case 2:
                return "超清";
            case 3:
                return "蓝光";
            default:
                return "超清";
        }
    }

    /**
     * True on a non-WiFi network only when auto switch is enabled in the basic core.
     */
    private boolean shouldShowModeSelectDialog() {
        boolean needShow = false;
        if (isPhoneLiveNoWifi() && mediaVideoBasicCore.isAutoSwitchEnabled()) {
            Logger2.info(TAG, "shouldShowModeSelectDialog true", new Object[0]);
            needShow = true;
        }
        return needShow;
    }

    /**
     * Skips the prompt on a free data plan. Otherwise it shows the dialog 50 ms later, creating
     * the dialog manager if onDestroy cleared it. The first button finishes the activity and
     * leaves the channel, the second restarts video; each sends an event statistic with its own
     * code. Three statistic counters are reset when the dialog is shown.
     */
    private void showModeSelectDialog() {
        Logger2.info(TAG, "showModeSelectDialog is showing", new Object[0]);
        if (FreeDataUtil.isFreeData()) {
            return;
        }
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialogLinkManager == null) {
                    dialogLinkManager = new DialogLinkManager(getContext());
                }
                dialogLinkManager.showOkCancelDialog("您正在使用非wifi网络，继续观看将产生流量费用", "退出", "继续观看", false, false, new DialogLinkManager.OkCancelDialogListener() {
                    @Override
                    public void onOk() {
                        micLayout.setVisibility(View.VISIBLE);
                        Logger2.info(TAG, "showModeSelectDialog choose Leave mode", new Object[0]);
                        // Choosing to leave keeps auto switch on; choosing to continue turns it
                        // off so shouldShowModeSelectDialog stops prompting.
                        mediaVideoBasicCore.setAutoSwitchEnabled(true);
                        if (checkActivityValid()) {
                            getActivity().finish();
                            channelLinkCore.leaveChannel();
                        }
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51014", "0002");
                    }

                    @Override
                    public void onCancel() {
                        mediaVideoBasicCore.setAutoSwitchEnabled(false);
                        mediaCore.startVideo();
                        micLayout.setVisibility(View.GONE);
                        Logger2.info(TAG, "showModeSelectDialog choose video mode", new Object[0]);
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51014", "0001");
                    }
                });
                StatisticManager.getInstance().getStatistic(StatisticCoreA.class).reset();
                StatisticManager.getInstance().getStatistic(ChannelJoinStatistic.class).reset();
                StatisticManager.getInstance().getStatistic(ChannelStatistic.class).reset();
            }
        }, 50);
    }

    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onMediaVideoBasicStopSwitch() {
        Logger2.info(TAG, "onSetVideoStop", new Object[0]);
        stopVideoSwitch();
    }

    /**
     * Toggles the user stop flag. A running stream is stopped and the mic card shown; a stopped
     * stream is started again. With no video in either view and hasVideo() false, only a tip is
     * shown. Listeners hear of the switch through a posted notify.
     */
    private void stopVideoSwitch() {
        if (checkActivityValid() && firstVideoView != null && secondVideoView != null) {
            // Stops here when checkNetToast returns false.
            if (!checkNetToast()) {
                return;
            }
            // Nothing to switch when neither view has video and the core reports none.
            if (firstVideoView.getVideoState() == IYYVideoView.VideoState.Video_NULL && secondVideoView.getVideoState() == IYYVideoView.VideoState.Video_NULL && !mediaCore.hasVideo()) {
                if (checkActivityValid()) {
                    Logger2.info(TAG, "str_channel_video_mode_tips", new Object[0]);
                    toast(getString(R.string.str_channel_video_mode_tips));
                }
            } else if (mediaCore.getMediaState() == MediaState.Start_Video) {
                mediaVideoBasicCore.setVideoStopFlag(true);
                Logger2.info(TAG, "stopVideoSwitch stopVideo", new Object[0]);
                mediaCore.stopVideo();
                hideVideoBg();
                firstVideoView.setKeepScreenOn(false);
                firstVideoContainer.setVisibility(View.GONE);
                secondVideoView.setKeepScreenOn(false);
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "3948533398996423667channelRelativeLayout2.setVisibility(View.GONE)888", new Object[0]);
                }
                secondVideoContainer.setVisibility(View.GONE);
                micLayout.setVisibility(View.VISIBLE);
                refreshMicCard();
                // Listeners are told through a posted notify with true for stopped and false for
                // restarted.
                ICoreManagerBase.getCore(IHandlerCore.class).postNotifyClients(IMediaVideoBasicClient.class, "onMediaVideoBasicStopFlagSwitch", true);
            } else if (mediaCore.getMediaState() == MediaState.Stop_Video) {
                mediaVideoBasicCore.setVideoStopFlag(false);
                Logger2.info(TAG, "stopVideoSwitch startVideo", new Object[0]);
                mediaCore.startVideo();
                micLayout.setVisibility(View.GONE);
                ICoreManagerBase.getCore(IHandlerCore.class).postNotifyClients(IMediaVideoBasicClient.class, "onMediaVideoBasicStopFlagSwitch", false);
            }
        }
    }

    /**
     * The last argument is stored as the site's bottom margin and mode as its style; the filled
     * site is then handed to the core.
     */
    private void saveSecondVideoLocation(int left, int top, int width, int height, int mode, int horizontalStyleMargeTop) {
        Logger2.info(TAG, "saveSecondVideoLocation : int x, int y, int width, int height, int style, int marginBottom :" + left + "," + top + "," + width + "," + height + "," + mode + "," + horizontalStyleMargeTop, new Object[0]);
        secondVideoSite.setX(left);
        secondVideoSite.setY(top);
        secondVideoSite.setWidth(width);
        secondVideoSite.setHeight(height);
        secondVideoSite.setMarginBottom(horizontalStyleMargeTop);
        secondVideoSite.setStyle(mode);
        mediaVideoBasicCore.setSecondaryViewSite(secondVideoSite);
    }

    /**
     * Same as saveSecondVideoLocation without a margin; the site goes to the core as the main view
     * site.
     */
    private void saveFirstVideoLocation(int left, int top, int width, int height, int mode) {
        Logger2.info(TAG, "saveFirstVideoLocation : int x, int y, int width, int height, int style :" + left + "," + top + "," + width + "," + height + "," + mode, new Object[0]);
        firstVideoSite.setX(left);
        firstVideoSite.setY(top);
        firstVideoSite.setWidth(width);
        firstVideoSite.setHeight(height);
        firstVideoSite.setStyle(mode);
        mediaVideoBasicCore.setMediaVideoViewSite(firstVideoSite);
    }

    /**
     * Reuses a child fragment with the same tag, adding it if it is not attached or showing it
     * otherwise. State loss is allowed because this runs 1500 ms after view creation, when state
     * may already have been saved.
     */
    private void showSecondVideoInfo() {
        Logger2.info(TAG, "showSecondVideoInfoComponent", new Object[0]);
        if (childFragmentManager == null)
            childFragmentManager = getChildFragmentManager();
        Fragment secondVideoInfoFragment = childFragmentManager.findFragmentByTag(SECOND_VIDEO_INFO_TAG);
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        if (secondVideoInfoFragment == null) {
            secondVideoInfoFragment = SecondVideoInfoComponent.create();
        }

        if (!secondVideoInfoFragment.isAdded()) {
            transaction.add(R.id.basic_live_second_video_info_component, secondVideoInfoFragment, SECOND_VIDEO_INFO_TAG);
        } else {
            transaction.show(secondVideoInfoFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Sets a fresh animation drawable before starting it; hideVideoBg stops it again.
     */
    public final void showLoadingAnimation() {
        if (loadingImage != null) {
            loadingImage.clearAnimation();
            loadingImage.setVisibility(View.VISIBLE);
            loadingImage.setImageResource(com.garvato.liveapi.R.drawable.mediavideobase_progress_drawable_new);
            ((AnimationDrawable) loadingImage.getDrawable()).start();
        }
    }

    /**
     * Repositions the preview only when the value actually changed, mode info exists and connector
     * live is on.
     */
    @CoreEvent(coreClientClass = IWebViewClient.class)
    public void notifyResetVisible(boolean hasWebView) {
        Logger2.info(this, "notifyResetVisible: " + hasWebView, new Object[0]);

        boolean changed = this.hasWebView != hasWebView;
        this.hasWebView = hasWebView;

        MediaVideoModeInfo mediaVideoModeInfo = mediaVideoBasicCore.getMediaVideoModeInfo();
        if (changed && mediaVideoModeInfo != null && ((LiveMediaCoreApi) ICoreManagerBase.getCore(IMediaCore.class)).isConnectorLive()) {
            resetPreviewSizeAndPos(hasWebView);
        }
    }

    /**
     * Only landscape is handled; margins are zeroed and gravity set to bottom-right with a web
     * view or centre-right without, as fixVideoSizeAndMode does.
     */
    private void resetPreviewSizeAndPos(boolean hasWebView) {
        Logger2.info(TAG, "resetPreviewSizeAndPos : hasWebView=" + hasWebView, new Object[0]);
        if (isLandScape()) {
            if (hasWebView) {
                if (secondVideoContainer != null) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) secondVideoContainer.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.setMargins(0, 0, 0, 0);
                        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                        secondVideoContainer.setLayoutParams(layoutParams);
                        secondVideoContainer.requestLayout();
                    }
                }
            } else {
                if (secondVideoContainer != null) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) secondVideoContainer.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.setMargins(0, 0, 0, 0);
                        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                        secondVideoContainer.setLayoutParams(layoutParams);
                        secondVideoContainer.requestLayout();
                    }
                }
            }
        }
    }

    /**
     * Stores both lianmai flags and forces a relayout, since the flags change sizes and scale
     * modes but are not part of the skip check.
     */
    public void notifyVideoMode(boolean isPcLianmai, boolean isPhoneLianmai) {
        Logger2.info(TAG, "notifyVideoMode : isPcLianmai=" + isPcLianmai + ", isPhoneLianmai=" + isPhoneLianmai, new Object[0]);
        this.isPcLianmai = isPcLianmai;
        this.isPhoneLianmai = isPhoneLianmai;
        updateVideoModeAndSize(true);
    }

    /**
     * Forced because shouldPKLianMai is not among the cached values the skip check compares.
     */
    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onTransChannelLianMai(boolean shouldPKLianMai) {
        Logger2.info(TAG, "onTransChannelLianMai : shouldPKLianMai " + shouldPKLianMai, new Object[0]);
        this.shouldPKLianMai = shouldPKLianMai;
        updateVideoModeAndSize(true);
    }

    /**
     * Calls onResume directly, including super.onResume, only after a stop and with a valid
     * activity.
     */
    @CoreEvent(coreClientClass = IForeBackgroundClient.class)
    public void onBack2foreground() {

        if (wasStopped && checkActivityValid()) {
            onResume();
        }
    }

    /**
     * Any stream with lianMaiFlag 1 turns PK on. The relayout is forced when the PK flag changes
     * or happy basketball is open; otherwise it is a non-forced relayout.
     */
    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onVideoMetaDataInfoUpdate(StreamInfo currentStreamInfo, List<StreamInfo> streamList) {

        Logger2.info(TAG, "onVideoMetaDataInfoUpdate", new Object[0]);
        boolean shouldPKLianMaiFlag = false;

        for(VideoStreamInfo streamInfo : streamList) {
            if (streamInfo instanceof StreamInfo) {
                StreamInfo videoStream = (StreamInfo) streamInfo;
                if (videoStream.lianMaiFlag == 1) {
                    shouldPKLianMaiFlag = true;
                    break;
                }
            }
        }

        boolean shouldUpdate = true;
        if (shouldPKLianMai != shouldPKLianMaiFlag) {
            shouldPKLianMai = shouldPKLianMaiFlag;
            Logger2.info(TAG, "onVideoMetaDataInfoUpdate : shouldPKLianMai " + shouldPKLianMai, new Object[0]);
        } else if (isHappyBasketball()) {
            Logger2.info(TAG, "onVideoMetaDataInfoUpdate isHappyBasketball", new Object[0]);
        } else {
            shouldUpdate = false;
        }

        updateVideoModeAndSize(shouldUpdate);
    }

    /**
     * Asks the basketball API from the core API manager whether happy basketball is open; this
     * decides the two-stream side-by-side sizing.
     */
    private boolean isHappyBasketball() {
        BasketballApi basketballApi = CoreApiManager.getInstance().getApi(BasketballApi.class);
        return basketballApi.isHappyBasketballOpen();
    }
}
