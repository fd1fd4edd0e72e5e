/*
 * Lays out and drives two side-by-side live video views, keeping them bound to the media core,
 * sized to the screen and routed to the right anchor. onCreateView inflates the layout, builds the
 * delayed loading runnables and registers both views with the media core; onStart, onResume and
 * onStop then start, re-register or release video. Core events from the media, channel,
 * connectivity, touch and web view clients feed three paths: updateVideoModeAndSize for sizes,
 * refreshVideoState and updateMicCardVisibility for what is visible, and updateVideoPositions for
 * which view gets which stream. Those paths share streamList, the left and right anchor uids, and
 * modeInfo plus lastStreamCount, which let a layout pass be skipped when nothing changed. The
 * handlers dereference the views, so events must not arrive before onCreateView.
 */
package com.yy.mobile.ui.meidabasicvideoview;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.sdkwrapper.yylive.media.ui.YYVideoView;
import com.yy.mobile.sdkwrapper.yylive.utils.ConstantsWrapper;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicchanneltemplate.uicore.IBasicComponentClient;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicClient;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;
import com.yy.mobile.ui.programinfo.PkVideoInfoComponent;
import com.yy.mobile.ui.touch.uicore.ITouchComponentClient;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.util.CollectionUtil;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.media.IMediaCoreEXT;
import com.garvato.core.media.IYYVideoView;
import com.garvato.core.media.MediaState;
import com.garvato.core.media.VideoStreamInfo;
import com.garvato.core.pcu.VideoStatisticsCore;
import com.garvato.core.statistic.ChannelJoinStatistic;
import com.garvato.core.statistic.ChannelStatistic;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.statistic.StatisticCoreA;
import com.garvato.core.utils.IConnectivityClient;
import com.garvato.core.utils.IConnectivityCore.ConnectivityState;
import com.garvato.core.utils.IHandlerCore;
import com.garvato.core.webview.IWebViewClient;
import com.garvato.core.wspx.FreeDataUtil;

import java.util.List;

/**
 * pk视频模板的视频展示逻辑控制。
 */
public class MediaPkVideoViewFragment extends Component {
    private static final String TAG = "MediaPkVideoViewFragment";
    /**
     * Container ids into which showLoadingLayer places the loading layer for the first video, the
     * second video and the no-network state.
     */
    static final int video1BgViewId = R.id.ll_video1_bg;
    static final int video2BgViewId = R.id.ll_video2_bg;
    static final int noMediaContainViewId = R.id.ll_no_media_contain;
    /**
     * Bundle key under which onSaveInstanceState stores modeInfo and restoreModeInfo reads it
     * back.
     */
    public static final String MODE_INFO_KEY = "KEYMODEINFO";
    /**
     * Tags of the two info child fragments; showDoubleVideoInfoComponent looks them up by tag so
     * each side keeps one instance.
     */
    public static final String SECOND_VIDEO_INFO_TAG = "second_video_info";
    public static final String FIRST_VIDEO_INFO_TAG = "first_video_info";

    /**
     * Tags of the loading-layer child fragments; showLoadingLayer creates each one once under its
     * tag, after which it and hideLayer only show or hide it.
     */
    public static final String FIRST_VIDEO_BG_TAG = "first_video_bg";
    public static final String SECOND_VIDEO_BG_TAG = "second_video_bg";
    public static final String NO_VIDEO_BG_TAG = "no_video_bg";

    private View fragmentView;
    private IMediaCore mediaCore;
    private IMediaVideoBasicCore mediaVideoBasicCore;
    private IChannelLinkCore channelLinkCore;
    /**
     * Root layout that gets the orientation background and whose on-screen position feeds
     * setVideoTopOffset.
     */
    private FrameLayout videoRootLayout;
    private FrameLayout videoLayout;
    /**
     * Left and right halves that hold videoView and videoView2; fixVideoSizeAndMode gives each
     * half the screen width.
     */
    private FrameLayout relativeLayout1;
    private FrameLayout relativeLayout2;
    private YYVideoView videoView;
    private YYVideoView videoView2;

    /**
     * Mode info last applied by updateVideoModeAndSize; comparing its styles and originalScreen
     * with the core's current info decides whether a relayout is needed, and its
     * videoHeightMarginTop gives the portrait top margin.
     */
    private MediaVideoModeInfo modeInfo;

    private DialogLinkManager dialogLinkManager;

    /**
     * Uids of the anchors whose streams belong in the left and right views; 0 means not known, and
     * then no stream matches that side.
     */
    private long leftPosUid;
    private long rightPosUid;

    private RelativeLayout mic1Layout;
    private RecycleImageView mic1Image;
    private RelativeLayout mic2Layout;
    private RecycleImageView mic2Image;

    /**
     * Built in onCreateView: each loading check keeps its layer up if its view is still loading,
     * and each hide runnable is a delayed fallback that takes the layer down.
     */
    private Runnable firstVideoLoadingCheck;
    private Runnable hideFirstVideoBg;

    private Runnable secondVideoLoadingCheck;
    private Runnable hideSecondVideoBg;

    /**
     * Starts as the list returned by getVideoStreamList; onMediaVideoArrive and onMediaVideoStop
     * then change it in place, and updateVideoPositions reads its size.
     */
    private List<VideoStreamInfo> streamList;

    /**
     * Fetched lazily by showLoadingLayer, hideLayer and showDoubleVideoInfoComponent.
     */
    private FragmentManager childFragmentManager;

    /**
     * Reused for every layout pass and handed to the basic core as the primary and secondary view
     * sites.
     */
    private MediaVideoViewSite site1 = new MediaVideoViewSite();
    private MediaVideoViewSite site2 = new MediaVideoViewSite();

    /**
     * Stream count seen by the last relayout; a different count forces updateVideoModeAndSize to
     * lay out again.
     */
    private int lastStreamCount = 0;

    /**
     * Last visibility reported to notifyResetVisible, kept so only a change moves the second half.
     */
    private boolean notifyVisible = false;

    /**
     * In portrait, split mode gives the video frame left gravity and halves its width when only
     * one stream is present.
     */
    boolean splitMode = false;
    /**
     * Never reassigned in this class, so the portrait branch of updateVideoModeAndSize always
     * takes the fixed half-and-half layout.
     */
    private boolean useFixedLayout = true;
    /**
     * Cleared on a channel switch; while it is false and an anchor uid is known,
     * onMediaVideoArrive reapplies the stream positions.
     */
    private boolean positionsApplied = false;

    /**
     * Separates the first channel join from later switches, which must drop the previous channel's
     * anchor uids.
     */
    private boolean isFirstJoinChannel = true;

    public static MediaPkVideoViewFragment newInstance() {
        return new MediaPkVideoViewFragment();
    }

    /**
     * Cores are fetched here because onCreateView already reads mediaVideoBasicCore before any
     * event can arrive.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaCore = ICoreManagerBase.getMediaCore();
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        mediaVideoBasicCore = ICoreManagerBase.getCore(IMediaVideoBasicCore.class);
        dialogLinkManager = new DialogLinkManager(getContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Restore only on recreation; a fresh instance leaves modeInfo null, so the first
        // updateVideoModeAndSize always lays out.
        if (savedInstanceState != null) {
            restoreModeInfo(savedInstanceState);
        }
        fragmentView = inflater.inflate(R.layout.fragment_pk_mediavideo, container, false);
        videoRootLayout = (FrameLayout) fragmentView.findViewById(R.id.layout_basic_media_video_root);
        videoLayout = (FrameLayout) fragmentView.findViewById(R.id.layout_basic_media_video);
        relativeLayout1 = (FrameLayout) fragmentView.findViewById(R.id.basic_media_relativelayout1);
        relativeLayout2 = (FrameLayout) fragmentView.findViewById(R.id.basic_media_relativelayout2);
        videoView = (YYVideoView) fragmentView.findViewById(R.id.layout_video_view);
        videoView2 = (YYVideoView) fragmentView.findViewById(R.id.layout_video_view2);
        mic1Layout = (RelativeLayout) fragmentView.findViewById(R.id.layout_mic_pic1);
        mic2Layout = (RelativeLayout) fragmentView.findViewById(R.id.layout_mic_pic2);
        mic1Image = (RecycleImageView) fragmentView.findViewById(R.id.iv_mic_card1);
        mic2Image = (RecycleImageView) fragmentView.findViewById(R.id.iv_mic_card2);
        // Each loading check is given its hide runnable so it can cancel the pending hide while
        // its view is still loading.
        hideFirstVideoBg = new HideLayerRunnable(FIRST_VIDEO_BG_TAG);
        firstVideoLoadingCheck = new LoadingTimeoutRunnable(hideFirstVideoBg, videoView, video1BgViewId, FIRST_VIDEO_BG_TAG);
        hideSecondVideoBg = new HideLayerRunnable(SECOND_VIDEO_BG_TAG);
        secondVideoLoadingCheck = new LoadingTimeoutRunnable(hideSecondVideoBg, videoView2, video2BgViewId, SECOND_VIDEO_BG_TAG);
        // Loading layers are shown only when the core says loading is visible and the user has not
        // stopped video.
        if (mediaVideoBasicCore.isLoadingVisible() && !mediaVideoBasicCore.getVideoStopFlag()) {
            showLoadingIfActive(video1BgViewId, FIRST_VIDEO_BG_TAG);
            showLoadingIfActive(video2BgViewId, SECOND_VIDEO_BG_TAG);
        }
        // Fallback: both loading layers come down after 5000 ms even if no first frame or hide
        // event arrives.
        getHandler().postDelayed(hideFirstVideoBg, 5000);
        getHandler().postDelayed(hideSecondVideoBg, 5000);
        updateBackground(false);

        // The non-WiFi toast is shown only on a mobile network, with the prompt still enabled,
        // with auto-switch off (when it is on, the dialog path in refreshVideoState handles
        // mobile), and only when the host activity is not showing its free-data guide.
        if (isMobileNetwork() && mediaVideoBasicCore.isConnectivityPromptEnabled() && !mediaVideoBasicCore.isAutoSwitchEnabled()
                && getActivity() instanceof LiveBaseActivity
                && !((LiveBaseActivity) getActivity()).isFreeDataGuideEnabled()) {
            showNonWifiToast();
            // Disabling the prompt makes the toast one-shot, here and in onSwipeVertical.
            mediaVideoBasicCore.setConnectivityPromptEnabled(false);
        }
        // Default order is videoView first, videoView2 second; updateVideoPositions may reverse it
        // once the anchor uids are known.
        mediaCore.setVideoViews(new IYYVideoView[]{videoView, videoView2});

        streamList = mediaCore.getVideoStreamList();
        YLog.info(TAG, "onCreateView");
        return fragmentView;
    }

    @Override public void onStart() {
        // The whole body, super.onStart included, is in a try so any failure is logged instead of
        // escaping the lifecycle call.
        try {
            YLog.info(TAG, "onStart: state = " + mediaCore.getMediaState() + " HasVideo = " + mediaCore.hasVideo() + " mediaVideoBasicCore.getVideoStopFlag() = " + mediaVideoBasicCore.getVideoStopFlag());
            super.onStart();
            // Only an automatic stop is undone here; a user stop leaves Stop_Video and is handled
            // in onResume against the stop flag.
            if (mediaCore.getMediaState() == MediaState.Auto_Stop_Video) {
                YLog.info(TAG, "onStart startVideo");
                mediaCore.startVideo();
            }
            mediaCore.setForeground(true);
        } catch (Throwable e) {
            YLog.error(TAG, e);
        }
    }

    @Override
    public void onResume() {
        YLog.info(TAG, "onResume: state = " + mediaCore.getMediaState() + " HasVideo = " + mediaCore.hasVideo() + " mediaVideoBasicCore.getVideoStopFlag() = " + mediaVideoBasicCore.getVideoStopFlag());
        super.onResume();
        // Restarts a stopped video unless the user turned video off through toggleVideoStop, which
        // sets the stop flag.
        if (mediaCore.getMediaState() == MediaState.Stop_Video && !mediaVideoBasicCore.getVideoStopFlag()) {
            YLog.info(TAG, "onResume onStartVideo");
            mediaCore.startVideo();
        }
        // onStop clears the core's views, so after a stop this is true and both views are
        // registered again, render resumed first.
        if (!mediaCore.containsVideoView(videoView) || !mediaCore.containsVideoView(videoView2)) {
            ICoreManagerBase.getMediaCore().resumeVideoRender();
            mediaCore.setVideoViews(new IYYVideoView[]{videoView, videoView2});
        }
        handleNetworkState();

        // Runs after the default registration above so uid-based ordering overrides it.
        updateVideoPositions();
    }

    @Override
    public void onPause() {
        YLog.info(TAG, "onPause: state = " + mediaCore.getMediaState() + " HasVideo = " + mediaCore.hasVideo() + " mediaVideoBasicCore.getVideoStopFlag() = " + mediaVideoBasicCore.getVideoStopFlag());
        super.onPause();
    }

    @Override
    public void onStop() {
        YLog.info(TAG, "onStop: state = " + mediaCore.getMediaState() + " HasVideo = " + mediaCore.hasVideo() + " mediaVideoBasicCore.getVideoStopFlag() = " + mediaVideoBasicCore.getVideoStopFlag());
        // Video is released only if the core still holds one of these views, so a view set owned
        // by someone else is left alone; onResume detects the cleared views and re-registers them.
        if (mediaCore.containsVideoView(videoView) || mediaCore.containsVideoView(videoView2)) {
            // autoStopVideo is used only while video is playing, which is the state onStart later
            // checks for restarting.
            if (mediaCore.getMediaState() == MediaState.Start_Video) {
                mediaCore.autoStopVideo();
            }
            ICoreManagerBase.getMediaCore().stopRecordSpeechMsg();
            mediaCore.clearVideoViews();
        }
        super.onStop();
    }

    /**
     * 切频道成功回调
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        YLog.info(TAG, "onJoinChannelSuccess isFrisTimeJoinChannel:" + isFirstJoinChannel);
        // First join keeps any uids already set; a later join is a channel switch, so old uids and
        // the applied flag are reset and streams of the new channel are not routed by stale
        // anchors.
        if (isFirstJoinChannel) {
            isFirstJoinChannel = false;
        } else {
            // 说明已经是切频道了，则需要重置leftPosUid，rightPosUid，positionsApplied
            leftPosUid = 0;
            rightPosUid = 0;
            positionsApplied = false;
        }
    }

    @Override
    public void onDestroyView() {
        YLog.info(TAG, "onDestroyView: state = " + mediaCore.getMediaState() + " HasVideo = " + mediaCore.hasVideo() + " mediaVideoBasicCore.getVideoStopFlag() = " + mediaVideoBasicCore.getVideoStopFlag());
        // Pending loading and relayout runnables touch the views, so they are removed before the
        // views are torn down.
        if (getHandler() != null) {
            getHandler().removeCallbacks(refreshVideoModeRunnable);
            getHandler().removeCallbacks(hideFirstVideoBg);
            getHandler().removeCallbacks(firstVideoLoadingCheck);
            getHandler().removeCallbacks(hideSecondVideoBg);
            getHandler().removeCallbacks(secondVideoLoadingCheck);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        YLog.info(TAG, "onDestroy: state = " + mediaCore.getMediaState() + " HasVideo = " + mediaCore.hasVideo() + " mediaVideoBasicCore.getVideoStopFlag() = " + mediaVideoBasicCore.getVideoStopFlag());
        // Same release as onStop for the case where the core still holds the views when the
        // fragment is destroyed.
        if (mediaCore.containsVideoView(videoView) || mediaCore.containsVideoView(videoView2)) {
            mediaCore.clearVideoViews();
            ICoreManagerBase.getMediaCore().stopRecordSpeechMsg();
        }
        if (dialogLinkManager != null) {
            // showModeSelectDialog recreates the dialog manager when it finds it null.
            dialogLinkManager = null;
        }
        streamList = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the last applied mode so restoreModeInfo can use it on recreation.
        savedInstanceState.putSerializable(MODE_INFO_KEY, modeInfo);
    }

    private void showNonWifiToast() {
        // No toast when the activity is not valid or free data is active.
        if (checkActivityValid() && !FreeDataUtil.isFreeData()) {
            toast("您正在使用非WIFI网络观看直播");
        }
    }

    private void restoreModeInfo(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // Without the saved key the core's current mode info is used instead, so modeInfo is not
        // left null after recreation.
        if (savedInstanceState.containsKey(MODE_INFO_KEY)) {
            modeInfo = (MediaVideoModeInfo) savedInstanceState.getSerializable(MODE_INFO_KEY);
            YLog.info(TAG, "reSavedInstanceState   mMediaVideoModeInfo = " + modeInfo);
        } else {
            modeInfo = mediaVideoBasicCore.getMediaVideoModeInfo();
            YLog.info(TAG, "reSavedInstanceState key is null ");
        }
    }

    /**
     * @return 按当前屏幕计算的宽度高度信息
     */
    private MediaVideoViewSize computeLandscapeVideoSize() {
        MediaVideoViewSize mediaVideoViewSize = new MediaVideoViewSize();
        int width;
        int height;

        // In landscape the height is the full display height and the width is the fragment's own
        // width.
        if (isLandscape()) {
            height = getActivity().getResources().getDisplayMetrics().heightPixels;
            width = fragmentView.getWidth();
            // The view width is 0 before the first layout pass, so the visible window frame is
            // tried next and then the display width.
            if (width == 0) {
                Rect frame = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                width = frame.width();
            }
            if (width == 0) {
                width = getActivity().getResources().getDisplayMetrics().widthPixels;
            }
        } else {
            // In portrait the height comes from the fragment view, falling back to the visible
            // window frame.
            height = fragmentView.getHeight();
            if (height == 0) {
                Rect frame = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                // If the frame is also empty, its top is taken off the display height; for
                // example, a display 1920 high with frame top 72 gives 1848.
                if (frame.height() == 0) {
                    height = getActivity().getResources().getDisplayMetrics().heightPixels - frame.top;
                } else {
                    height = frame.height();
                }
            }
            width = getActivity().getResources().getDisplayMetrics().widthPixels;
        }
        mediaVideoViewSize.videoHeight = height;
        mediaVideoViewSize.screenWidth = width;
        return mediaVideoViewSize;
    }

    /**
     * @param originalScreen 原始画面方向，1 为竖屏画面
     * @return 竖屏状态下宽度高度信息
     */
    private MediaVideoViewSize computePortraitVideoSize(int originalScreen) {
        MediaVideoViewSize mediaVideoViewSize = new MediaVideoViewSize();
        mediaVideoViewSize.screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        //宽度固定然后调节高度
        mediaVideoViewSize.videoHeight = getActivity().getResources().getDimensionPixelOffset(R.dimen.basic_media_video_height);
        // Widths of 100 px or less keep the dimension resource height. Otherwise a portrait source
        // (1) gets width × 16/9, e.g. 1080 → 1920, and any other source gets width × 3/4, e.g.
        // 1080 → 810.
        if (mediaVideoViewSize.screenWidth > 100) {
            if (originalScreen == 1) {
                mediaVideoViewSize.videoHeight = (int) (mediaVideoViewSize.screenWidth * (16.0f / 9.0f));
            } else {
                mediaVideoViewSize.videoHeight = (int) (mediaVideoViewSize.screenWidth * (3.0f / 4.0f));
                // The width is halved after the height is computed, so in split mode a single
                // 1080-wide stream becomes 540 × 810.
                if (splitMode && mediaCore.getStreamListSize() == 1) {
                    mediaVideoViewSize.screenWidth = mediaVideoViewSize.screenWidth / 2;
                }
            }
        }
        if (!YLog.isDebuggable())
            YLog.debug(TAG, "mediaVideoViewSize = " + mediaVideoViewSize);
        return mediaVideoViewSize;
    }

    /**
     * Replaces videoLayout's params with a fresh set of the given size; centered with no margins
     * in landscape or when changeWHFlag is set, otherwise top-aligned below the mode's top margin.
     */
    private void fixVideoLayout(MediaVideoViewSize mediaVideoViewSize, boolean changeWHFlag) {
        if (checkActivityValid()) {
            if (videoLayout != null) {
                FrameLayout.LayoutParams params = new
                        FrameLayout.LayoutParams(mediaVideoViewSize.screenWidth, mediaVideoViewSize.videoHeight);
                if (isLandscape() || changeWHFlag) {
                    params.gravity = Gravity.CENTER;
                    params.setMargins(0, 0, 0, 0);
                } else {
                    if (splitMode) {
                        params.gravity = Gravity.LEFT;
                    }
                    // Reads modeInfo, which updateVideoModeAndSize assigns before calling this
                    // method.
                    params.setMargins(0, DensityUtil.dip2px(getActivity(), modeInfo.videoHeightMarginTop), 0, 0);
                }
                videoLayout.setLayoutParams(params);
                videoLayout.requestLayout();
            }
            YLog.info(TAG, "fixedVideoLayout isLandScape = " + isLandscape() + " screenWidth = " + mediaVideoViewSize.screenWidth + " videoHeight = " + mediaVideoViewSize.videoHeight + "  isTop = " + changeWHFlag);
        } else {
            YLog.info(TAG, "fixedVideoLayout is not checkActivityValid");
        }
    }

    /**
     * In portrait with the fixed layout, splits the frame into two equal halves and reports their
     * geometry to the basic core; afterwards both halves are made visible in every orientation.
     */
    private void fixVideoSizeAndMode(MediaVideoViewSize mediaVideoViewSize, boolean fixedVideoSizeAndModeFlag, boolean changeWHFlag) {

        if (!YLog.isDebuggable()) {
            YLog.debug(TAG, "fixedVideoSizeAndModeFlag first mediaCore.getStreamListSize() = " + mediaCore.getStreamListSize() + "((IMediaCoreEXT)ICoreManagerBase.getCore(IMediaCore.class)).getIsConneectorLive() = " + ((IMediaCoreEXT) ICoreManagerBase.getCore(IMediaCore.class)).getIsConneectorLive());
        }

        MediaVideoModeInfo mediaVideoModeInfo = mediaVideoBasicCore.getMediaVideoModeInfo();
        if (useFixedLayout && !isLandscape()) {
            // Recomputes the portrait size here instead of using the given size; e.g. width 1080
            // with a landscape source gives halves 540 × 810, the right one offset 540 to the
            // left.
            MediaVideoViewSize portraitSize = computePortraitVideoSize(mediaVideoModeInfo.originalScreen);
            int videoH = portraitSize.videoHeight;
            setRelativeLayout1Params(videoH, portraitSize.screenWidth / 2, 0, 0, 0, 0);
            setRelativeLayout2Params(videoH, portraitSize.screenWidth / 2, portraitSize.screenWidth / 2, 0, 0, 0);
            // The video height is also published to the core as an absolute top-layer offset.
            setVideoTopOffset(videoH);
            // Site geometry comes from the passed size; its y is 80 dp below the top when
            // changeWHFlag is false and 0 when it is set.
            setSite1Params(0, DensityUtil.dip2px(getActivity(), changeWHFlag ? 0 : 80), mediaVideoViewSize.screenWidth / 2, videoH, 1, 0);
            setSite2Params(mediaVideoViewSize.screenWidth / 2, DensityUtil.dip2px(getActivity(), changeWHFlag ? 0 : 80), mediaVideoViewSize.screenWidth / 2, videoH, 1);
            setVideoScaleModes(ConstantsWrapper.ScaleMode.ClipToBounds, ConstantsWrapper.ScaleMode.ClipToBounds);
        }
        // Halves hidden elsewhere are made visible again after every layout pass.
        if (relativeLayout1.getVisibility() == View.GONE) {
            relativeLayout1.setVisibility(View.VISIBLE);
        }
        if (relativeLayout2.getVisibility() == View.GONE) {
            relativeLayout2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新视频宽度。
     */
    private void setRelativeLayout1Params(int height, int width, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        if (relativeLayout1 != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) relativeLayout1.getLayoutParams();
            if (params != null) {
                params.height = height;
                params.width = width;
                params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                relativeLayout1.setLayoutParams(params);
                relativeLayout1.requestLayout();
            }
        }
    }

    /**
     * 更新视频宽度。
     */
    private void setRelativeLayout2ParamsWithGravity(int height, int width, int leftMargin, int topMargin, int rightMargin, int bottomMargin, int gravity) {
        if (relativeLayout2 != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) relativeLayout2.getLayoutParams();
            if (params != null) {
                params.height = height;
                params.width = width;
                params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                params.gravity = gravity;
                relativeLayout2.setLayoutParams(params);
                relativeLayout2.requestLayout();
            }
        }
    }

    /**
     * 更新视频宽度。
     */
    private void setRelativeLayout2Params(int height, int width, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        if (relativeLayout2 != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) relativeLayout2.getLayoutParams();
            if (params != null) {
                params.height = height;
                params.width = width;
                params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                relativeLayout2.setLayoutParams(params);
                relativeLayout2.requestLayout();
            }
        }
    }

    /**
     * Main layout pass; without needRefresh it does work only when the mode's styles, source
     * orientation or stream count differ from the last pass.
     */
    private void updateVideoModeAndSize(boolean needRefresh) {
        MediaVideoModeInfo mediaVideoModeInfo = mediaVideoBasicCore.getMediaVideoModeInfo();
        // No mode info or no valid activity means nothing to size against, so the method returns
        // before touching any view.
        if (mediaVideoModeInfo == null || !checkActivityValid()) {
            YLog.warn(TAG, "setVideoModeAndSize  MediaVideoModeInfo is null or checkActivityValid is false");
            return;
        }
        YLog.info(TAG, "setVideoModeAndSize start needRefresh = " + needRefresh + " mediaVideoModeInfo " + mediaVideoModeInfo);
        // Runs on every pass that gets this far: the second surface is put on top and in front so
        // that where the halves overlap the right video draws over the left.
        setZOrderOnTopView(false, true);
        relativeLayout2.bringToFront();
        relativeLayout2.requestLayout();
        // A null modeInfo counts as a change, so the first call after creation always lays out.
        if (needRefresh || (modeInfo == null || modeInfo.horizontalStyle != mediaVideoModeInfo.horizontalStyle
                || modeInfo.verticalStyle != mediaVideoModeInfo.verticalStyle
                || modeInfo.originalScreen != mediaVideoModeInfo.originalScreen
                || lastStreamCount != mediaCore.getStreamListSize())) {
            YLog.info(TAG, "setVideoModeAndSize abc ");
            try {
                MediaVideoViewSize mediaVideoViewSize;
                boolean fixedVideoSizeAndModeFlag = false;
                boolean changeWHFlag;
                // Recorded before layout, so a pass that throws is not repeated until something
                // changes or a refresh is forced.
                lastStreamCount = mediaCore.getStreamListSize();
                modeInfo = mediaVideoModeInfo;
                // With the connector flag set, portrait always uses the portrait size and never
                // centres the frame.
                if (((IMediaCoreEXT) ICoreManagerBase.getCore(IMediaCore.class)).getIsConneectorLive()) {
                    if (isLandscape()) {
                        fixedVideoSizeAndModeFlag = mediaVideoModeInfo.horizontalStyle != 0;
                        mediaVideoViewSize = computeLandscapeVideoSize();
                        changeWHFlag = true;
                        YLog.info(TAG, "setVideoModeAndSize is LandScape mediaVideoModeInfo = " + mediaVideoModeInfo + " mediaVideoViewSize = " + mediaVideoViewSize);
                    } else {
                        mediaVideoViewSize = computePortraitVideoSize(mediaVideoModeInfo.originalScreen);
                        changeWHFlag = false;
                        YLog.info(TAG, "mMediaVideoModeInfo.isConneectorLive = " + modeInfo.isConneectorLive + "  setVideoModeAndSize not LandScape mediaVideoModeInfo = " + mediaVideoModeInfo + " mediaVideoViewSize = " + mediaVideoViewSize);
                    }
                } else {
                    // Landscape always fills the screen and centres the frame.
                    if (isLandscape()) {
                        fixedVideoSizeAndModeFlag = mediaVideoModeInfo.horizontalStyle != 0;
                        mediaVideoViewSize = computeLandscapeVideoSize();
                        changeWHFlag = true;
                        YLog.info(TAG, "setVideoModeAndSize is LandScape mediaVideoModeInfo = " + mediaVideoModeInfo + " mediaVideoViewSize = " + mediaVideoViewSize);
                    } else {
                        // Example: two streams, portrait source, verticalStyle 0 sets the flag to
                        // true, but useFixedLayout clears it, so the portrait size is used.
                        fixedVideoSizeAndModeFlag = mediaVideoModeInfo.verticalStyle != 0;
                        if (mediaCore.getStreamListSize() == 2 && mediaVideoModeInfo.originalScreen == 1 && mediaVideoModeInfo.verticalStyle == 0) {
                            fixedVideoSizeAndModeFlag = true;
                        }
                        if (useFixedLayout) {
                            fixedVideoSizeAndModeFlag = false;
                        }
                        if (fixedVideoSizeAndModeFlag) {
                            mediaVideoViewSize = computeLandscapeVideoSize();
                        } else {
                            mediaVideoViewSize = computePortraitVideoSize(mediaVideoModeInfo.originalScreen);
                        }
                        // A single portrait-source stream is centred with no top margin; two
                        // streams keep the margin.
                        if (fixedVideoSizeAndModeFlag || (mediaVideoModeInfo.originalScreen == 1 && mediaCore.getStreamListSize() == 1)) {
                            changeWHFlag = true;
                        } else {
                            changeWHFlag = false;
                        }
                        YLog.info(TAG, "setVideoModeAndSize not LandScape mediaVideoModeInfo = " + mediaVideoModeInfo + " mediaVideoViewSize = " + mediaVideoViewSize);
                    }
                }
                fixVideoLayout(mediaVideoViewSize, changeWHFlag);
                fixVideoSizeAndMode(mediaVideoViewSize, fixedVideoSizeAndModeFlag, changeWHFlag);
                if (videoLayout != null) {
                    videoLayout.requestLayout();
                }
                try {
                    // Clients are told about the new mode in a separate try so a client failure
                    // does not count as a layout failure.
                    ICoreManagerBase.notifyClients(IMediaVideoBasicClient.class, "onMediaVideoModeChange");
                } catch (Throwable e) {
                    YLog.error(TAG, e);
                }
            } catch (Throwable e) {
                YLog.error(TAG, e);
            }
        }
    }

    /**
     * 设置两个视频 SurfaceView 的置顶状态。
     *
     * @param firstOnTop  第一个视频是否置顶
     * @param secondOnTop 第二个视频是否置顶
     */
    private void setZOrderOnTopView(boolean firstOnTop, boolean secondOnTop) {
        YLog.info(TAG, "setZOrderOnTopView videoTop " + firstOnTop + " video2Top = " + secondOnTop);
        if (videoView != null && videoView.getContainView() != null && videoView.getContainView() instanceof SurfaceView
                && videoView2 != null && videoView2.getContainView() != null
                && videoView2.getContainView() instanceof SurfaceView) {
            videoView2.getContainView().setZOrderOnTop(secondOnTop);
            videoView2.getContainView().setZOrderMediaOverlay(secondOnTop);
            videoView.getContainView().setZOrderOnTop(firstOnTop);
            videoView.getContainView().setZOrderMediaOverlay(firstOnTop);
            YLog.info(TAG, "setZOrderOnTopView videoTop " + firstOnTop + " video2Top = " + secondOnTop);
        }
    }

    /**
     * 设置两个视频的缩放模式。
     */
    private void setVideoScaleModes(ConstantsWrapper.ScaleMode video1ScaleModeFlag, ConstantsWrapper.ScaleMode video2ScaleModeFlag) {
        YLog.info(TAG, "setVideoScaleModeFlag video1ScaleModeFlag = " + video1ScaleModeFlag + " video2ScaleModeFlag = " + video2ScaleModeFlag);
        if (videoView != null) {
            videoView.setScaleMode(video1ScaleModeFlag);
            videoView.setVideoScaleMode(video1ScaleModeFlag);
        }
        if (videoView2 != null) {
            videoView2.setScaleMode(video2ScaleModeFlag);
            videoView2.setVideoScaleMode(video2ScaleModeFlag);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        YLog.info(TAG, "onConfigurationChanged configuration = " + newConfig.orientation);

        if (getHandler() != null) {
            // Any debounced relayout still pending is dropped, because a forced one runs right
            // away.
            getHandler().removeCallbacks(refreshVideoModeRunnable);
        }

        updateVideoModeAndSize(true);

        updateBackground(true);
        updateMicCardVisibility();
        try {
            mediaCore.setVideoPortrait(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
            // The core is told both video and screen orientation from the new configuration.
            mediaCore.setScreenPortrait(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);

            //update videostatsitic the result of full screen.
            ICoreManagerBase.getCore(VideoStatisticsCore.class).
                    getVideoStatisticsData().fullScreen = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "1" : "0");
        } catch (Throwable e) {
            YLog.error(TAG, e);
        }
    }

    /**
     * Picks the horizontal or vertical background drawable by orientation while the activity is
     * valid.
     */
    private void updateBackground(boolean forceUpdate) {
        if (checkActivityValid()) {
            try {
                if (isLandscape()) {
                    videoRootLayout.setBackgroundResource(R.drawable.mediavideo_basic_bg_horizontal);
                } else {
                    videoRootLayout.setBackgroundResource(R.drawable.mediavideo_basic_bg_vertical);
                }
            } catch (Throwable e) {
                YLog.error(TAG, e);
            }
        }
    }

    /**
     * Forced relayout posted by onLayoutSizeChanged.
     */
    private Runnable refreshVideoModeRunnable = new Runnable() {
        @Override
        public void run() {
            updateVideoModeAndSize(true);
        }
    };

    @CoreEvent(coreClientClass = IBasicComponentClient.class)
    public void onLayoutSizeChanged(int w, int h, int oldw, int oldh) {
        YLog.info(TAG, "onLayoutSizeChanged w = " + w + " h = " + h + " oldw = " + oldw + " oldh = " + oldh);
        // Debounce: each size change cancels the pending relayout and posts a new one, so a burst
        // of changes ends in one relayout 50 ms after the last.
        if (getHandler() != null) {
            getHandler().removeCallbacks(refreshVideoModeRunnable);
            if (checkActivityValid()) {
                getHandler().postDelayed(refreshVideoModeRunnable, 50);
            }
        }
    }

    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onMediaVideoBasicStreamArrive(int videoHeight, int videoWidth) {
        // A zero width or height carries no size to use, so it is ignored; otherwise the relayout
        // is not forced and runs only on a change.
        if (videoHeight != 0 && videoWidth != 0) {
            YLog.info(TAG, "onMediaVideoBasicStreamArrive MediaVideoModeInfo = " + mediaVideoBasicCore.getMediaVideoModeInfo());
            updateVideoModeAndSize(false);
        }
    }

    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onMediaVideoBasicDecodingVideoSizeChanged(List<StreamInfo> streamInfos, StreamInfo videoStreamInfo) {
        YLog.info(TAG, "onMediaVideoBasicDecodingVideoSizeChanged videoStreamInfo = " + videoStreamInfo);
        updateVideoModeAndSize(false);
    }

    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void showMicCardLayout(boolean showFlag) {
        YLog.info(TAG, "showMicCardLayout");
        // With at least one stream, both cards are hidden first and updateMicCardVisibility leaves
        // them hidden.
        if (mediaCore.getStreamListSize() > 0) {
            mic1Layout.setVisibility(View.GONE);
            mic2Layout.setVisibility(View.GONE);
            updateMicCardVisibility();
        }
    }

    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onMediaVideoBasicAutomaticallyStop() {
        updateMicCardVisibility();
    }

    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onShowMediaVideoLoading() {
        // Both loading layers are shown while the activity is valid.
        showLoadingIfActive(video1BgViewId, FIRST_VIDEO_BG_TAG);
        showLoadingIfActive(video2BgViewId, SECOND_VIDEO_BG_TAG);
    }

    /**
     * 首次有无视频的回调。
     * 如果没有视频，也没有视频流，则刷新麦卡片。
     */
    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onMediaVideoBasicFirstHasVideo(int appId, long topAsid, long topSid, long subSid, boolean hasVideo) {
        YLog.info(TAG, "onMediaVideoBasicFirstHasVideo appid = " + appId + " topAsid = " + topAsid + " topsid = " + topSid + " subsid = " + subSid + " hasVideo = " + hasVideo);
        // Mic cards are refreshed only when there is no video and no stream at all.
        if (!hasVideo && mediaCore.getStreamListSize() <= 0) {
            updateMicCardVisibility();
        }
    }

    @CoreEvent(coreClientClass = IConnectivityClient.class)
    public void onConnectivityChange(ConnectivityState previousState, ConnectivityState currentState) {
        YLog.info(TAG, "onConnectivityChange previousState = " + previousState.name()
                + ", currentState = " + currentState.name() + " mediaVideoBasicCore.getVideoStopFlag() = " + mediaVideoBasicCore.getVideoStopFlag()
                + " mediaCore.getStreamListSize() = " + mediaCore.getStreamListSize());

        // The sections below are independent: one for losing or regaining the network, one for
        // mobile and one for WiFi.
        if (previousState != ConnectivityState.NetworkUnavailable &&
                currentState == ConnectivityState.NetworkUnavailable) {
            //处理无网情况
            if (videoView.getVisibility() == View.VISIBLE) {
                videoView.setVisibility(View.GONE);
            }
            if (videoView2.getVisibility() == View.VISIBLE) {
                videoView2.setVisibility(View.GONE);
            }
            hideLayer(FIRST_VIDEO_BG_TAG);
            hideLayer(SECOND_VIDEO_BG_TAG);
            mic1Layout.setVisibility(View.VISIBLE);
            mic2Layout.setVisibility(View.VISIBLE);
            updateMicCardVisibility();
            showLoadingLayer(noMediaContainViewId, NO_VIDEO_BG_TAG);
        } else if (previousState == ConnectivityState.NetworkUnavailable &&
                currentState != ConnectivityState.NetworkUnavailable) {
            //网络恢复
            if (!mediaVideoBasicCore.getVideoStopFlag()) {
                relativeLayout1.setVisibility(View.VISIBLE);
                relativeLayout2.setVisibility(View.VISIBLE);
                if (videoView.getVideoState() == IYYVideoView.VideoState.Video_NULL) {
                    videoView.setVisibility(View.GONE);
                }
                if (videoView2.getVideoState() == IYYVideoView.VideoState.Video_NULL) {
                    videoView2.setVisibility(View.GONE);
                }

            }
            if (videoView.getVisibility() != View.VISIBLE) {
                videoView.setVisibility(View.VISIBLE);
            }
            if (videoView2.getVisibility() != View.VISIBLE) {
                videoView2.setVisibility(View.VISIBLE);
            }
            mic1Layout.setVisibility(View.GONE);
            mic2Layout.setVisibility(View.GONE);
            // Loading layers come back on reconnection with a 3000 ms fallback hide, and the
            // no-network layer goes.
            showLoadingIfActive(video1BgViewId, FIRST_VIDEO_BG_TAG);
            showLoadingIfActive(video2BgViewId, SECOND_VIDEO_BG_TAG);
            getHandler().postDelayed(hideFirstVideoBg, 3000);
            getHandler().postDelayed(hideSecondVideoBg, 3000);
            updateMicCardVisibility();
            hideLayer(NO_VIDEO_BG_TAG);
        }

        if (currentState == ConnectivityState.ConnectedViaMobile) {
            // On mobile with auto-switch enabled, in channel, with streams playing, the check is
            // repeated after 3000 ms; only if still true is the dialog shown and video stopped.
            if (checkActivityValid() && shouldShowModeSelectDialog() && channelLinkCore.getChannelState() == ChannelState.In_Channel && mediaCore.getStreamListSize() > 0
                    && mediaCore.getMediaState() == MediaState.Start_Video) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (checkActivityValid() && shouldShowModeSelectDialog() && channelLinkCore.getChannelState() == ChannelState.In_Channel && mediaCore.getStreamListSize() > 0
                                && mediaCore.getMediaState() == MediaState.Start_Video) {
                            showModeSelectDialog();
                            mediaCore.stopVideo();
                            hideLayer(FIRST_VIDEO_BG_TAG);
                            hideLayer(SECOND_VIDEO_BG_TAG);
                            videoView.setKeepScreenOn(false);
                            if (!YLog.isDebuggable()) {
                                YLog.debug(this, "3948533398996423667channelRelativeLayout2.setVisibility(View.GONE)222");
                            }
                            videoView2.setKeepScreenOn(false);
                            updateMicCardVisibility();
                        }
                    }
                }, 3000);
            } else {
                // Otherwise a mobile connection only gets the non-WiFi toast, if free data is not
                // active.
                showNonWifiToast();
            }
        }

        if (currentState == ConnectivityState.ConnectedViaWifi) {
            // After 3000 ms WiFi, channel and stop flag are checked again; video is started only
            // if it is not running but there is video, the user has not stopped it and the
            // fragment is resumed.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isWifiConnected() && channelLinkCore.getChannelState() == ChannelState.In_Channel
                            && mediaCore.getMediaState() != MediaState.Start_Video && mediaCore.hasVideo()
                            && !mediaVideoBasicCore.getVideoStopFlag() && isResumed()) {
                        YLog.info(TAG, "onConnectivityChange ConnectedViaWifi is startVideo");
                        mediaCore.startVideo();
                    }
                }
            }, 3000);
            // A dialog already showing is dismissed once WiFi is back.
            if (dialogLinkManager != null && dialogLinkManager.isDialogShowing()) {
                dialogLinkManager.dismissDialog();

            }
        }
    }

    @CoreEvent(coreClientClass = ITouchComponentClient.class)
    public void onSwipeVertical() {
        // Same one-shot non-WiFi toast as in onCreateView, without the activity checks.
        if (isMobileNetwork() && mediaVideoBasicCore.isConnectivityPromptEnabled() && !mediaVideoBasicCore.isAutoSwitchEnabled()) {
            showNonWifiToast();
            mediaVideoBasicCore.setConnectivityPromptEnabled(false);
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelInfo(ChannelInfo channelInfo) {
        updateMicCardVisibility();
    }

    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onMediaVideoFirstFrameRenderNotify() {
        YLog.info(TAG, "onMediaVideoFirstFrameRenderNotify");
        // The first rendered frame ends loading for both layers.
        hideLayer(FIRST_VIDEO_BG_TAG);
        hideLayer(SECOND_VIDEO_BG_TAG);
    }

    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onHideMediaVideoLoading() {
        YLog.info(TAG, "onHideMediaVideoLoading");
        hideLayer(FIRST_VIDEO_BG_TAG);
        hideLayer(SECOND_VIDEO_BG_TAG);
    }

    /**
     * Delayed fallback that hides one loading layer by tag.
     */
    class HideLayerRunnable implements Runnable {
        String layerTag;

        public HideLayerRunnable(String layerTag) {
            this.layerTag = layerTag;
        }

        @Override
        public void run() {
            hideLayer(layerTag);
        }
    }

    /**
     * Short-delay check for one view: if that view is still Video_Loading it cancels the pending
     * hide and shows the loading layer, so the layer stays until a first frame or another hide; in
     * any other state it does nothing.
     */
    class LoadingTimeoutRunnable implements Runnable {
        Runnable hideRunnable;
        YYVideoView videoView;
        int layerId;
        String layerTag;

        public LoadingTimeoutRunnable(Runnable hideRunnable, YYVideoView videoView, int layerId, String layerTag) {
            this.hideRunnable = hideRunnable;
            this.videoView = videoView;
            this.layerId = layerId;
            this.layerTag = layerTag;
        }

        @Override
        public void run() {
            // The check may run after the activity is gone, so it stops here before touching
            // fragments.
            if (!checkActivityValid()) return;
            if (videoView.getVideoState() != IYYVideoView.VideoState.Video_Start) {
                if (videoView.getVideoState() == IYYVideoView.VideoState.Video_Loading) {
                    getHandler().removeCallbacks(hideRunnable);
                    showLoadingLayer(layerId, layerTag);
                }
            }
        }
    }

    /**
     * showLoadingLayer guarded by the activity check, used where the activity may not be valid.
     */
    private void showLoadingIfActive(int layerId, String layerTag) {
        if (checkActivityValid()) {
            showLoadingLayer(layerId, layerTag);
        }
    }

    private void cancelAndHideLayer(Runnable runnable, String layerTag) {

        if (getHandler() != null && runnable != null) {
            getHandler().removeCallbacks(runnable);
        }
        hideLayer(layerTag);
    }

    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onVideoChanged() {
        YLog.info(TAG, "onVideoChanged start");
        // Visibility is refreshed before the mic cards so updateMicCardVisibility sees the final
        // layout.
        refreshVideoState();
        YLog.info(TAG, "onVideoChanged over");
        updateMicCardVisibility();
    }

    /**
     * Maps the states of both views to visibility, mic cards, loading layers and keep-screen-on;
     * relayout happens unless both views are empty.
     */
    private synchronized void refreshVideoState() {

        if (!checkActivityValid() || videoView == null || videoView2 == null) {
            YLog.info(TAG, "videoChanged is not checkActivityValid video:"
                    + videoView + ", video2:" + videoView2);
            return;
        }
        YLog.info(TAG, "videoChanged HasVideo = " + mediaCore.hasVideo() + " channelState = " + channelLinkCore.getChannelState().name() +
                ", videoState = " + videoView.getVideoState().name() + ", video2State = " + videoView2.getVideoState().name()
                + " mediaCore.getMediaState()= " + mediaCore.getMediaState() + " mediaVideoBasicCore.getVideoStopFlag() = " + mediaVideoBasicCore.getVideoStopFlag());
        // Outside a channel or a channel join, nothing changes.
        if (channelLinkCore.getChannelState() != ChannelState.In_Channel && channelLinkCore.getChannelState() != ChannelState.Entering_Channel) {
            return;
        }
        // A playing view loses its loading layer and mic card before the per-state handling below.
        if (videoView.getVideoState() == IYYVideoView.VideoState.Video_Start) {
            hideLayer(FIRST_VIDEO_BG_TAG);
            mic1Layout.setVisibility(View.GONE);
        }
        if (videoView2.getVideoState() == IYYVideoView.VideoState.Video_Start) {
            hideLayer(SECOND_VIDEO_BG_TAG);
            mic2Layout.setVisibility(View.GONE);
        }

        // Both views empty: no relayout, screen may sleep, and both mic cards show.
        if (videoView.getVideoState() == IYYVideoView.VideoState.Video_NULL
                && videoView2.getVideoState() == IYYVideoView.VideoState.Video_NULL) {
            videoView.setKeepScreenOn(false);
            if (!YLog.isDebuggable()) {
                YLog.debug(this, "3948533398996423667channelRelativeLayout2.setVisibility(View.GONE)333");
            }
            videoView2.setKeepScreenOn(false);
            mic1Layout.setVisibility(View.VISIBLE);
            mic2Layout.setVisibility(View.VISIBLE);
        } else {
            updateVideoModeAndSize(false);
            // Example: first view empty and second playing; mic1 shows, mic2 is hidden here and
            // stays hidden in the second view's Video_Start branch.
            if (videoView.getVideoState() == IYYVideoView.VideoState.Video_NULL) {
                YLog.info(TAG, "videoChanged video null");
                videoView.setKeepScreenOn(false);
                mic1Layout.setVisibility(View.VISIBLE);
                mic2Layout.setVisibility(View.GONE);
            } else if (videoView.getVideoState() == IYYVideoView.VideoState.Video_Loading) {
                // On mobile with auto-switch enabled and video playing, the dialog is shown
                // instead of the loading state.
                if (shouldShowModeSelectDialog() && mediaCore.getMediaState() == MediaState.Start_Video) {
                    YLog.info(TAG, "videoChanged video shouldShowModeSelectDialog");
                    showModeSelectDialog();
                    mic1Layout.setVisibility(View.GONE);
                    videoView.setKeepScreenOn(false);
                    hideLayer(FIRST_VIDEO_BG_TAG);
                } else if (mediaVideoBasicCore.getVideoStopFlag()) {
                    YLog.info(TAG, "videoChanged video is yin ping");
                    if (mediaCore.getMediaState() == MediaState.Start_Video) {
                    }
                    mic1Layout.setVisibility(View.VISIBLE);
                    mic2Layout.setVisibility(View.VISIBLE);
                    videoView.setKeepScreenOn(false);
                    hideLayer(FIRST_VIDEO_BG_TAG);
                    hideLayer(SECOND_VIDEO_BG_TAG);
                    YLog.info(TAG, "videoChanged video is yin ping over");
                } else {
                    mic1Layout.setVisibility(View.GONE);
                    mic2Layout.setVisibility(View.GONE);
                    relativeLayout1.setVisibility(View.VISIBLE);
                    videoView.setKeepScreenOn(false);
                    videoView.setVisibility(View.VISIBLE);
                    // Normal loading of the first view arms the second view's check after 600 ms
                    // and its hide after 3000 ms, unless the second is already playing; the second
                    // view's branch mirrors this.
                    if (videoView2.getVideoState() != IYYVideoView.VideoState.Video_Start) {
                        getHandler().postDelayed(secondVideoLoadingCheck, 600);
                        getHandler().postDelayed(hideSecondVideoBg, 3000);
                    }
                    YLog.info(TAG, "videoChanged video is loading");
                }
            } else {
                if (videoView.getVideoState() == IYYVideoView.VideoState.Video_Start) {
                    mic1Layout.setVisibility(View.GONE);
                    relativeLayout1.setVisibility(View.VISIBLE);
                    videoView.setKeepScreenOn(true);
                    videoView.setVisibility(View.VISIBLE);
                } else {
                    mic1Layout.setVisibility(View.GONE);
                }
            }

            // The second view is handled by the same cases as the first, so its mic-card settings
            // are the last ones applied.
            if (videoView2.getVideoState() == IYYVideoView.VideoState.Video_NULL) {
                if (!YLog.isDebuggable()) {
                    YLog.debug(this, "3948533398996423667channelRelativeLayout2.setVisibility(View.GONE)444");
                }
                videoView2.setKeepScreenOn(false);
                mic2Layout.setVisibility(View.VISIBLE);
                YLog.info(TAG, "videoChanged video2 null");
            } else if (videoView2.getVideoState() == IYYVideoView.VideoState.Video_Loading) {
                if (shouldShowModeSelectDialog() && mediaCore.getMediaState() == MediaState.Start_Video) {
                    YLog.info(TAG, "videoChanged video2 shouldShowModeSelectDialog");
                    showModeSelectDialog();

                    mic2Layout.setVisibility(View.GONE);
                    if (!YLog.isDebuggable()) {
                        YLog.debug(this, "3948533398996423667channelRelativeLayout2.setVisibility(View.GONE)555");
                    }
                    videoView2.setKeepScreenOn(false);
                    hideLayer(SECOND_VIDEO_BG_TAG);
                } else if (mediaVideoBasicCore.getVideoStopFlag()) {
                    YLog.info(TAG, "videoChanged video2 is yin ping");
                    if (mediaCore.getMediaState() == MediaState.Start_Video) {
                    }
                    mic1Layout.setVisibility(View.VISIBLE);
                    mic2Layout.setVisibility(View.VISIBLE);
                    if (!YLog.isDebuggable()) {
                        YLog.debug(this, "3948533398996423667channelRelativeLayout2.setVisibility(View.GONE)666");
                    }
                    videoView2.setKeepScreenOn(false);
                    hideLayer(FIRST_VIDEO_BG_TAG);
                    hideLayer(SECOND_VIDEO_BG_TAG);
                    YLog.info(TAG, "videoChanged video2 is yin ping over");
                } else {
                    mic1Layout.setVisibility(View.GONE);
                    mic2Layout.setVisibility(View.GONE);
                    relativeLayout2.setVisibility(View.VISIBLE);
                    videoView2.setKeepScreenOn(false);
                    videoView2.setVisibility(View.VISIBLE);
                    if (videoView.getVideoState() != IYYVideoView.VideoState.Video_Start) {
                        getHandler().postDelayed(firstVideoLoadingCheck, 600);
                        getHandler().postDelayed(hideFirstVideoBg, 3000);
                    }
                    YLog.info(TAG, "videoChanged video2 is loading");
                }
            } else {
                if (videoView2.getVideoState() == IYYVideoView.VideoState.Video_Start) {
                    mic2Layout.setVisibility(View.GONE);
                    relativeLayout2.setVisibility(View.VISIBLE);
                    videoView2.setKeepScreenOn(true);
                    videoView2.setVisibility(View.VISIBLE);
                } else {
                    mic2Layout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 根据视频状态刷新麦卡片的显示
     */
    private void updateMicCardVisibility() {
        if (videoView != null && videoView.getVideoState() != IYYVideoView.VideoState.Video_NULL) {
            mic1Layout.setVisibility(View.GONE);
        }

        if (videoView2 != null && videoView2.getVideoState() != IYYVideoView.VideoState.Video_NULL) {
            mic2Layout.setVisibility(View.GONE);
        }

        if (mic1Image != null && mic1Layout != null && mic1Layout.getVisibility() == View.VISIBLE) {
            mic1Image.setImageResource(R.drawable.basic_mediavideo_iv_mic_card);

        }

        if (mic2Image != null && mic2Layout != null && mic2Layout.getVisibility() == View.VISIBLE) {
            mic2Image.setImageResource(R.drawable.basic_mediavideo_iv_mic_card);
        }
    }

    /**
     * Any available network other than WiFi counts as mobile.
     */
    private boolean isMobileNetwork() {
        return NetworkUtil.isNetworkAvailable(getActivity()) && !NetworkUtil.isWifiActive(getActivity());
    }

    private boolean isWifiConnected() {
        return checkActivityValid() && NetworkUtil.isNetworkAvailable(getActivity()) && NetworkUtil.isWifiActive(getActivity());
    }

    /**
     * 根据系统方向属性判断是否为横屏.
     */
    public boolean isLandscape() {
        if (!checkActivityValid()) {
            return false;
        }
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 网络断开时提示，并刷新麦卡片
     */
    private void handleNetworkState() {
        if (isNetworkDisconnected()) {
            if (!YLog.isDebuggable()) {
                YLog.debug(this, "3948533398996423667channelRelativeLayout2.setVisibility(View.GONE)777");
            }
            checkNetToast();
        }
        updateMicCardVisibility();
    }

    private boolean isNetworkDisconnected() {
        return checkActivityValid() && !NetworkUtil.isNetworkAvailable(getActivity());
    }

    /**
     * True only on a mobile network with auto-switch enabled.
     */
    private boolean shouldShowModeSelectDialog() {
        boolean result = false;
        if (isMobileNetwork() && mediaVideoBasicCore.isAutoSwitchEnabled()) {
            YLog.info(TAG, "shouldShowModeSelectDialog true");
            result = true;
        }
        return result;
    }

    /**
     * Shows the data-charge dialog 50 ms later, unless free data is active, and then reports three
     * statistics.
     */
    private void showModeSelectDialog() {
        YLog.info(TAG, "showModeSelectDialog is showing");
        if (FreeDataUtil.isFreeData()) {
            return;
        }
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // onDestroy nulls the manager, so it is recreated on demand.
                if (dialogLinkManager == null) {
                    dialogLinkManager = new DialogLinkManager(getContext());
                }
                dialogLinkManager.showOkCancelDialog("您正在使用非wifi网络，继续观看将产生流量费用",
                        "退出", "继续观看", false, false, new DialogLinkManager.OkCancelDialogListener() {
                    @Override
                    public void onOk() {
                        YLog.info(TAG, "showModeSelectDialog choose Leave mode");
                        mediaVideoBasicCore.setAutoSwitchEnabled(true);
                        if (checkActivityValid()) {
                            getActivity().finish();
                            channelLinkCore.leaveChannel();
                        }
                        CoreFactory.getCore(IHiidoStatisticCore.class)
                                .sendEventStatistic(LoginUtil.getUid(), "51014", "0002");
                    }

                    @Override
                    public void onCancel() {
                        mediaVideoBasicCore.setAutoSwitchEnabled(false);
                        mediaCore.startVideo();
                        YLog.info(TAG, "showModeSelectDialog choose video mode");
                        CoreFactory.getCore(IHiidoStatisticCore.class)
                                .sendEventStatistic(LoginUtil.getUid(), "51014", "0001");
                    }
                });
                StatisticManager.getInstance().getStatistic(StatisticCoreA.class).report();
                StatisticManager.getInstance().getStatistic(ChannelJoinStatistic.class).report();
                StatisticManager.getInstance().getStatistic(ChannelStatistic.class).report();
            }
        }, 50);
    }

    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onMediaVideoBasicStopSwitch() {
        YLog.info(TAG, "onSetVideoStop");
        toggleVideoStop();
    }

    private void toggleVideoStop() {
        // Runs only with a valid activity, both views present and checkNetToast returning true.
        if (checkActivityValid() && videoView != null && videoView2 != null && checkNetToast()) {
            // With no stream in either view and no video there is nothing to toggle, so a tip
            // toast is shown instead.
            if (videoView.getVideoState() == IYYVideoView.VideoState.Video_NULL
                    && videoView2.getVideoState() == IYYVideoView.VideoState.Video_NULL && !mediaCore.hasVideo()) {
                if (checkActivityValid()) {
                    YLog.info(TAG, "str_channel_video_mode_tips");
                    toast(getString(R.string.str_channel_video_mode_tips));
                }
            } else {
                // Playing: the stop flag is set, video stopped, views hidden and mic cards shown,
                // and clients are told asynchronously with true. Stopped: the reverse, with false.
                // Any other state changes nothing.
                if (mediaCore.getMediaState() == MediaState.Start_Video) {
                    mediaVideoBasicCore.setVideoStopFlag(true);
                    YLog.info(TAG, "stopVideoSwitch stopVideo");
                    mediaCore.stopVideo();
                    hideLayer(FIRST_VIDEO_BG_TAG);
                    hideLayer(SECOND_VIDEO_BG_TAG);
                    mic1Layout.setVisibility(View.VISIBLE);
                    mic2Layout.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    videoView2.setVisibility(View.GONE);
                    videoView.setKeepScreenOn(false);
                    videoView2.setKeepScreenOn(false);
                    if (!YLog.isDebuggable()) {
                        YLog.debug(this, "3948533398996423667channelRelativeLayout2.setVisibility(View.GONE)888");
                    }
                    updateMicCardVisibility();

                    ICoreManagerBase.getCore(IHandlerCore.class)
                            .postNotifyClients(IMediaVideoBasicClient.class, "onMediaVideoBasicStopFlagSwitch", true);
                } else if (mediaCore.getMediaState() == MediaState.Stop_Video) {
                    mediaVideoBasicCore.setVideoStopFlag(false);
                    YLog.info(TAG, "stopVideoSwitch startVideo");
                    mediaCore.startVideo();

                    mic1Layout.setVisibility(View.GONE);
                    mic2Layout.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView2.setVisibility(View.VISIBLE);
                    ICoreManagerBase.getCore(IHandlerCore.class)
                            .postNotifyClients(IMediaVideoBasicClient.class, "onMediaVideoBasicStopFlagSwitch", false);
                }
            }
        }
    }

    /**
     * channel submodel module’videoView information.
     */
    private void setSite1Params(int x, int y, int w, int h, int scaleMode, int zorderonTop) {
        site1.setX(x);
        site1.setY(y);
        site1.setWidth(w);
        site1.setHeight(h);
        site1.setZOrderOnTop(zorderonTop);
        site1.setScaleMode(scaleMode);
        mediaVideoBasicCore.setMediaVideoViewSite(site1);
    }

    /**
     * channel submodel module’video2View information.
     */
    private void setSite2Params(int x, int y, int w, int h, int scaleMode) {
        site2.setX(x);
        site2.setY(y);
        site2.setWidth(w);
        site2.setHeight(h);
        site2.setScaleMode(scaleMode);
        mediaVideoBasicCore.setSecondaryViewSite(site2);
    }

    /**
     * The first call for a tag places a new loading fragment in the layerId container; later calls
     * only show it again.
     */
    public final void showLoadingLayer(int layerId, String layerTag) {
        if (childFragmentManager == null) {
            childFragmentManager = getChildFragmentManager();
        }
        Fragment fragment = childFragmentManager.findFragmentByTag(layerTag);
        FragmentTransaction t = childFragmentManager.beginTransaction();
        if (fragment == null) {
            // commitAllowingStateLoss lets the delayed runnables commit after the state is saved
            // without throwing IllegalStateException.
            t.replace(layerId, MediaNoVideoFragment.newInstance(R.drawable.live_room_loading_bg,
                    com.garvato.liveapi.R.drawable.mediavideobase_progress_drawable_new, R.string.str_video_loading_state),
                    layerTag).commitAllowingStateLoss();
        } else {
            t.show(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Hides the layer fragment with this tag; if it was never created nothing happens.
     */
    public final void hideLayer(String layerTag) {
        if (childFragmentManager == null) {
            childFragmentManager = getChildFragmentManager();
        }
        Fragment noVideoFragment = childFragmentManager.findFragmentByTag(layerTag);
        FragmentTransaction t = childFragmentManager.beginTransaction();
        if (noVideoFragment != null) {
            t.hide(noVideoFragment).commitAllowingStateLoss();
        }
    }

    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onMediaVideoArrive(StreamInfo streamInfo, List<StreamInfo> streamInfos) {
        // The list's contents are replaced by the core's full stream list, not appended to.
        streamList.clear();
        streamList.addAll(streamInfos);
        // Positions are reapplied on arrival only when at least one anchor uid is known and
        // positionsApplied is false.
        if (!positionsApplied && (leftPosUid != 0 || rightPosUid != 0)) {
            updateVideoPositions();
        }
        hideLayer(NO_VIDEO_BG_TAG);
        YLog.info(TAG, "onMediaVideoArrive streamList:" + streamInfos);
    }

    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onMediaVideoStop(StreamInfo streamInfo) {
        // Removes the first entry with the stopped uid; the break ends the loop right after the
        // removal, so iteration never resumes on the changed list.
        if (!CollectionUtil.isEmpty(streamList)) {
            for (VideoStreamInfo videoStreamInfo : streamList) {
                if (videoStreamInfo.getUid() == streamInfo.getUid()) {
                    streamList.remove(videoStreamInfo);
                    break;
                }
            }
        }
        updateVideoPositions();
        YLog.info(TAG, "onMediaVideoStop stream:" + streamInfo);
    }

    /**
     * 主播位置变化时，更新左右视频及视频信息组件
     */
    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onVideoPosChangeNotify(long left, long right) {
        // Stores the uids, routes streams, then refreshes the info components in that order.
        setAnchorPosUids(left, right);
        updateVideoPositions();
        showDoubleVideoInfoComponent();
    }

    /**
     * set top layer offset(in absolute pixels)
     */
    private void setVideoTopOffset(int topLayerOffset) {
        if (videoRootLayout == null || modeInfo == null) {
            return;
        }
        int[] location = new int[2];
        videoRootLayout.getLocationOnScreen(location);
        int y = location[1];
        topLayerOffset += y;
        topLayerOffset += DensityUtil.dip2px(getActivity(), modeInfo.videoHeightMarginTop);
        ICoreManagerBase.getCore(IMediaVideoBasicCore.class).setTopLayerOffset(topLayerOffset);
    }

    /**
     * 设置Pk位置信息
     *
     * @param leftPosUid  左边的YYVideoView对应的uid
     * @param rightPosUid 右边的YYVideoView对应的uid
     */
    public void setAnchorPosUids(long leftPosUid, long rightPosUid) {
        this.leftPosUid = leftPosUid;
        this.rightPosUid = rightPosUid;
        YLog.info(TAG, "setAnchorPosUid leftPosUid:" + leftPosUid + ", rightPosUid:" + rightPosUid);
    }

    /**
     * 更新位置
     */
    public void updateVideoPositions() {
        YLog.info(this, "[feng] changeVideoPosition streamSize:" + streamList);
        if (CollectionUtil.isEmpty(streamList)) {
            return;
        }
        switch (streamList.size()) {
            case 1:
                VideoStreamInfo singleInfo = streamList.get(0);
                final long videoStreamUid = singleInfo.getUid();
                // A single stream matching neither uid, or with uid 0, leaves the current
                // registration as it is.
                if (videoStreamUid != 0 && leftPosUid == videoStreamUid) { //只处理左右的情况
                    YLog.info(this, "[feng] changeVideoPosition leftPosUid " + videoView.getStream());
                    mediaCore.setVideoViews(new IYYVideoView[]{videoView});
                } else if (videoStreamUid != 0 && rightPosUid == videoStreamUid) {
                    YLog.info(this, "[feng] changeVideoPosition rightPosUid " + videoView.getStream());
                    mediaCore.setVideoViews(new IYYVideoView[]{videoView2});
                }
                break;
            case 2:
                boolean isLeftFirst = isLeftStream(streamList.get(0));
                YLog.info(this, "[feng] changeVideoPosition v1:" + videoView.getStream() +
                        ",v2:" + videoView2.getStream());
                // Example: streams [B, A] with left A gives isLeftFirst false and the array
                // {videoView2, videoView}; if the uids are unknown the array is reversed the same
                // way.
                if (isLeftFirst) {
                    mediaCore.setVideoViews(new IYYVideoView[]{videoView, videoView2});
                } else {
                    mediaCore.setVideoViews(new IYYVideoView[]{videoView2, videoView});
                }
                break;
        }
    }

    private boolean isLeftStream(VideoStreamInfo streamInfo) {
        YLog.info(this, "[feng] isLeftStream streamToUid=" + streamInfo.getUid() + ", left=" + leftPosUid + ",right=" + rightPosUid);
        // An unknown left uid (0) never matches, even a stream whose uid is 0.
        return leftPosUid != 0 && leftPosUid == streamInfo.getUid();
    }

    /**
     * Updates both info fragments in one transaction: added when missing and the side's uid is
     * known, hidden when the uid is 0, given the new uid and shown otherwise.
     */
    private void showDoubleVideoInfoComponent() {
        if (childFragmentManager == null) {
            childFragmentManager = getChildFragmentManager();
        }
        Fragment fragment1 = childFragmentManager.findFragmentByTag(FIRST_VIDEO_INFO_TAG);
        if (fragment1 == null) {
            // A new fragment is built on every lookup miss but added only when its uid is nonzero;
            // otherwise it is dropped.
            fragment1 = PkVideoInfoComponent.newInstance(leftPosUid, true);
        }
        Fragment fragment2 = childFragmentManager.findFragmentByTag(SECOND_VIDEO_INFO_TAG);
        if (fragment2 == null) {
            fragment2 = PkVideoInfoComponent.newInstance(rightPosUid, true);
        }
        FragmentTransaction ft = childFragmentManager.beginTransaction();
        if (!fragment1.isAdded() && leftPosUid != 0) {
            ft.add(R.id.basic_live_first_video_info_component, fragment1, FIRST_VIDEO_INFO_TAG);
        } else {
            if (fragment1.isAdded() && leftPosUid == 0) {
                ft.hide(fragment1);
            } else if (fragment1.isAdded() && leftPosUid != 0) {
                ((PkVideoInfoComponent) fragment1).setAnchorUid(leftPosUid);
                ft.show(fragment1);
            }
        }
        if (!fragment2.isAdded() && rightPosUid != 0) {
            ft.add(R.id.basic_live_second_video_info_component, fragment2, SECOND_VIDEO_INFO_TAG);
        } else {
            if (fragment2.isAdded() && rightPosUid == 0) {
                ft.hide(fragment2);
            } else if (fragment2.isAdded() && rightPosUid != 0) {
                ((PkVideoInfoComponent) fragment2).setAnchorUid(rightPosUid);
                ft.show(fragment2);
            }
        }
        ft.commitAllowingStateLoss();
        YLog.info(TAG, "showDoubleVideoInfoComponent leftPosUid:" + leftPosUid + ", rightPosUid:" + rightPosUid);
    }

    @CoreEvent(coreClientClass = IWebViewClient.class)
    public void notifyResetVisible(boolean show) {
        YLog.info(this, "notifyResetVisible: " + show);
        // Acts only on a change in visibility, with mode info present and the connector flag set.
        boolean hasChange = (notifyVisible != show);
        notifyVisible = show;
        MediaVideoModeInfo mediaVideoModeInfo = mediaVideoBasicCore.getMediaVideoModeInfo();
        if (hasChange && mediaVideoModeInfo != null && ((IMediaCoreEXT) ICoreManagerBase.getCore(IMediaCore.class)).getIsConneectorLive()) {
            setRelativeLayout2Gravity(show);
        }
    }

    /**
     * Landscape only: the right half moves to the bottom while the overlay is shown and back to
     * right-centre when it is not, with margins cleared in both cases.
     */
    private void setRelativeLayout2Gravity(boolean overlayShown) {
        if (!isLandscape()) {
            return;
        }

        if (overlayShown) {
            if (relativeLayout2 != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) relativeLayout2.getLayoutParams();
                if (params != null) {
                    params.setMargins(0, 0, 0, 0);
                    params.gravity = Gravity.BOTTOM;
                    relativeLayout2.setLayoutParams(params);
                    relativeLayout2.requestLayout();
                }
            }
        } else {
            if (relativeLayout2 != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) relativeLayout2.getLayoutParams();
                if (params != null) {
                    params.setMargins(0, 0, 0, 0);
                    params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    relativeLayout2.setLayoutParams(params);
                    relativeLayout2.requestLayout();
                }
            }
        }
    }

    /**
     * Split mode changes the portrait size computation, so the relayout is forced.
     */
    public void setSplitMode(boolean splitMode) {
        this.splitMode = splitMode;
        updateVideoModeAndSize(true);
    }
}
