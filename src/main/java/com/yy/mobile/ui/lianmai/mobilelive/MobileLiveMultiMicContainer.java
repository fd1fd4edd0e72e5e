/*
 * Runs a multi-mic live screen: a preview video sits over a fullscreen area, and the screen reacts
 * to live, channel and connection events from the core managers. onCreate puts the media and live
 * cores into their live settings, and onDestroy undoes them. onCreateView reads the video mode
 * info to pick one of two layout modes, sizes the preview for that mode and wires the click
 * handlers. Clicking the preview switches it between a small and a full size, and the close button
 * asks for confirmation before stopping the live model. Handlers marked CoreEvent mostly end in a
 * toast, a dialog, a return to the channel or finishing the activity. A task posted in onStop
 * shows a live notification unless a later lifecycle callback removes it first.
 */
package com.yy.mobile.ui.lianmai.mobilelive;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.liveapi.message.ChannelKickoffInfo;
import com.yy.mobile.ui.basicchanneltemplate.behavior.IComponentLoadBehavior;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.lianmai.mobilelive.contract.MultiMicStateBehavior;
import com.yy.mobile.ui.meidabasicvideoview.MediaVideoModeInfo;
import com.yy.mobile.ui.meidabasicvideoview.MediaVideoViewSize;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;
import com.yy.mobile.ui.notify.LiveNotifyHelper;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.ylink.TemplateSelector;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.basechannel.SessMultiKick;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.ent.DefaultEntRetryPolicy;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.media.HardwareDecodeUtils;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveStickerCore;
import com.garvato.core.mobilelive.MobileLiveType;
import com.garvato.core.mobilelive.model.MobileLiveModelManager;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.Map;

/**
 * Combines the base container's lifecycle with click handling, component-load forwarding and
 * mic-state reporting; getMicState reports the layout mode chosen from the video mode info.
 */
public class MobileLiveMultiMicContainer extends MobileLiveMultiMicBaseComponentContainer implements View.OnClickListener, IComponentLoadBehavior, MultiMicStateBehavior {
    private static String logTag = "MobileLiveMultiMicContainer";

    public static final String songChooseSeatViewLiveKey = "SONG_CHOOSE_SEAT_VIEW_LIVE";
    /**
     * Layout mode values. getMicState returns them as they are, so outside code sees 0 for
     * big-and-small and 1 for one-by-one.
     */
    public static final int MODE_BIG_AND_SMALL = 0;
    public static final int MODE_ONE_BY_ONE = 1;
    public View rootView;

    /**
     * Holds the last size computed by resetVideoLayoutByMode or togglePreviewVideo; a later call
     * overwrites it.
     */
    MediaVideoViewSize videoViewSize;
    protected RelativeLayout fullscreenLayout;
    protected FrameLayout previewVideoLayout;
    private RecycleImageView previewCloseView;
    private IMediaVideoBasicCore mediaVideoCore;
    MediaVideoModeInfo mediaVideoModeInfo = null;

    /**
     * Stays at big-and-small when the core returns no mode info, because updateMediaVideoMode only
     * changes it when the info is non-null.
     */
    private int mediaMode = MODE_BIG_AND_SMALL;

    /**
     * Changes how getPreviewVideoSize measures the screen. Only setFullScreen changes it, and it
     * starts as false.
     */
    private boolean isFullScreen = false;
    /**
     * Chooses which branch togglePreviewVideo takes. When true, the preview fills the area and the
     * close button is hidden.
     */
    private boolean isPreviewExpanded = false;

    // 提示
    static final String firstEnterMultiMicTipKey = "FIRST_ENTER_MULTI_MIC_TIP";
    static final String firstEnterMultiMicBigTipKey = "FIRST_ENTER_MULTI_MIC_BIG_TIP";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns hardware decoding off for the lifetime of this screen; onDestroy sets it back to
        // whatever HardwareDecodeUtils recommends.
        ICoreManagerBase.getMediaCore().setHardwareDecodeEnabled(false);
        ICoreManagerBase.getCore(IMobileLiveCore.class).setMobileLiveType(MobileLiveType.MOBILE_LIVE_TYPE_LIAN_MAI);
        mediaVideoCore = ICoreManagerBase.getCore(IMediaVideoBasicCore.class);
        IMobileLiveStickerCore core = ICoreManagerBase.getCore(IMobileLiveStickerCore.class);
        // Clears any sticker effect left from earlier so the live session starts without one.
        if (core.hasStickerEffect()) {
            core.clearStickerEffect();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        fullscreenLayout = (RelativeLayout) rootView.findViewById(R.id.multi_mic_fullscreen);
        previewVideoLayout = (FrameLayout) rootView.findViewById(R.id.live_multi_mic_preview_video);
        previewCloseView = (RecycleImageView) rootView.findViewById(R.id.preview_video_close);
        // Must run before resetVideoLayoutByMode below, because it sets mediaMode, and that call
        // lays out the preview by mode.
        updateMediaVideoMode();
        getActivity().getWindow().setBackgroundDrawableResource(R.drawable.mediavideo_basic_bg_vertical);

        // In big-and-small mode this runs before layout, so rootView still reports a height of 0
        // and getPreviewVideoSize uses its window-frame fallback.
        resetVideoLayoutByMode(mediaMode);
        bindClickListeners();
        return rootView;
    }

    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.mobile_live_multi_mic_container;
    }

    @Override
    public void onResume() {
        super.onResume();
        showFirstEnterTip();
        // Cancels the notification task that onStop posted 500 ms earlier. If the user comes back
        // within that delay, no notification appears, and one that was already shown is cancelled
        // on the next line.
        getHandler().removeCallbacks(restartActivityTask);
        LiveNotifyHelper.cancelDefaultNotify( getActivity().getApplicationContext());
    }


    private void bindClickListeners() {
        previewVideoLayout.setOnClickListener(this);
        previewCloseView.setOnClickListener(this);
    }

    /**
     * Side-by-side mode (one-by-one) is chosen only when both originalScreen and verticalStyle are
     * 0; any other combination gives big-and-small. Media is disabled on every call, even when the
     * core returns no info.
     */
    public void updateMediaVideoMode() {
        mediaVideoModeInfo = mediaVideoCore.getMediaVideoModeInfo();
        if (null != mediaVideoModeInfo) {

            if (mediaVideoModeInfo.originalScreen == 0 && mediaVideoModeInfo.verticalStyle == 0) {
                mediaMode = MODE_ONE_BY_ONE;
            } else {
                mediaMode = MODE_BIG_AND_SMALL;
            }
        }
        mediaVideoCore.setMediaEnabled(false);
        Logger2.info(logTag, "setMediaVideoMode  MediaVideoModeInfo = " + mediaVideoCore.getMediaVideoModeInfo() + "mediaMode ==" + mediaMode);
    }


    /**
     * In one-by-one mode the preview takes the right half of the screen, 80 dp from the top, and
     * the fixed-position close button appears after 500 ms. In big-and-small mode only the size is
     * recomputed, and the existing close button is shown after 500 ms. Removing the task before
     * posting it keeps repeated calls from queuing it twice.
     */
    public void resetVideoLayoutByMode(int videoMode) {
        Logger2.info(logTag, "zy resetVideoLayoutByMode videoMode ==" + videoMode);
        if (videoMode == MODE_ONE_BY_ONE) {
            videoViewSize = getScreenVideoSize();
            int topMargin = DensityUtil.dip2px(getActivity(), 80);
            // Example: a 1080 px wide portrait screen gives height 810, width 540 and left margin
            // 540. A bottom value of -1 tells applyPreviewVideoLayout to align the preview to the
            // top.
            setPreviewVideoSize(videoViewSize.videoHeight, videoViewSize.screenWidth / 2, videoViewSize.screenWidth / 2, topMargin, 0, -1);
            getHandler().removeCallbacks(showCloseButtonTask);
            getHandler().postDelayed(showCloseButtonTask, 500);
        } else {
            videoViewSize = getPreviewVideoSize();
            getHandler().removeCallbacks(showPreviewCloseTask);
            getHandler().postDelayed(showPreviewCloseTask, 500);
        }
    }


    private void setPreviewVideoSize(int height, int width, int left, int top, int right, int bottom) {
        Logger2.info(logTag, "zy setPreviewVideoSize height = " + height + " width = " + width + " left = " + left + " top = " + top + " right = " + right + " bottom = " + bottom);

        applyPreviewVideoLayout(height, width,
                left, top,
                right, bottom);
    }

    /**
     * A negative bottomMargin picks top alignment with a bottom margin of 0; zero or more picks
     * bottom alignment with that margin. The view is always right-aligned. It stays invisible for
     * 250 ms after each resize. That delay is posted on the view itself, so the handler cleanup in
     * onDestroyView does not cancel it.
     */
    protected void applyPreviewVideoLayout(int height, int width, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        if (previewVideoLayout != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin >= 0 ? bottomMargin : 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(bottomMargin >= 0 ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
            previewVideoLayout.setLayoutParams(lp);
            previewVideoLayout.setVisibility(View.INVISIBLE);
            previewVideoLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    previewVideoLayout.setVisibility(View.VISIBLE);
                }
            }, 250L);
        }
    }

    /**
     * Places a 36 dp square close button 10 dp inside the top-right corner of a preview that
     * starts 80 dp from the top, which puts its top margin at 90 dp.
     */
    Runnable showCloseButtonTask = new Runnable() {
        @Override
        public void run() {
            if (previewCloseView != null) {
                int topMargin = DensityUtil.dip2px(getActivity(), 80);
                int width = DensityUtil.dip2px(getActivity(), 36);
                int height = DensityUtil.dip2px(getActivity(), 36);
                int dpMarginRight = DensityUtil.dip2px(getActivity(), 10);
                int dpMarginTop = DensityUtil.dip2px(getActivity(), 10);
                previewCloseView.setVisibility(View.VISIBLE);
                setCloseButtonLayout(width, height, topMargin + dpMarginTop, dpMarginRight);
            }
        }
    };

    /**
     * Used in big-and-small mode. It only makes the button visible and keeps whatever layout
     * parameters the button already has.
     */
    Runnable showPreviewCloseTask = new Runnable() {
        @Override
        public void run() {
            if (previewCloseView != null) {
                previewCloseView.setVisibility(View.VISIBLE);
            }
        }
    };

    private void setCloseButtonLayout(int width, int height, int marginTop, int marginRight) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.topMargin = marginTop;
        lp.rightMargin = marginRight;
        previewCloseView.setLayoutParams(lp);
    }

    /**
     * The width comes from display height in landscape and display width in portrait, so the base
     * is the screen's shorter side in both orientations. The video height is three quarters of it,
     * cut down to an int: a width of 1080 gives 810.
     */
    private MediaVideoViewSize getScreenVideoSize() {
        MediaVideoViewSize mediaVideoViewSize = new MediaVideoViewSize();
        int screenWidth = 0;
        int videoHeight = 0;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = getActivity().getResources().getDisplayMetrics().heightPixels;
            videoHeight = (int) ((float) screenWidth * 0.75f);
        } else {
            screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
            videoHeight = (int) ((float) screenWidth * 0.75f);
        }
        mediaVideoViewSize.screenWidth = screenWidth;
        mediaVideoViewSize.videoHeight = videoHeight;
        return mediaVideoViewSize;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every pending task on the shared handler, including the close-button tasks and the
        // notification task, so none of them runs against a view that is gone.
        getHandler().removeCallbacksAndMessages(null);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.live_multi_mic_preview_video) {
            togglePreviewVideo();
        } else if (view.getId() == R.id.preview_video_close) {
            // On confirm, the live model is stopped only when checkNetToast returns true;
            // otherwise nothing is sent and the live keeps running. Cancel does nothing.
            getLinkDialogManager().showOkCancelDialog(
                    "确认结束连麦？",
                    "结束连麦",
                    "取消",
                    true, true, new DialogLinkManager.OkCancelDialogListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onOk() {
                            if (checkNetToast()) {
                                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51017", "0009");
                                MobileLiveModelManager.getInstance().stopModelAfterRequest(26);
                            }
                        }
                    },
                    true);
        }
    }


    /**
     * Switches between the expanded and compact preview and flips isPreviewExpanded each time. The
     * full-area size from getPreviewVideoSize is read before branching and is used both to expand
     * and to place the compact big-and-small preview.
     */
    private void togglePreviewVideo() {
        Logger2.info(logTag, "preview video click");
        int rightMargin;
        int videoHeight;
        MediaVideoViewSize mediaVideoSize = getPreviewVideoSize();
        if (isPreviewExpanded) {
            isPreviewExpanded = false;
            previewVideoLayout.setVisibility(View.VISIBLE);
            previewCloseView.setVisibility(View.VISIBLE);
            int width;
            int height;

            // One-by-one repeats the half-screen layout from resetVideoLayoutByMode. Big-and-small
            // uses dimension resources for a small box near the bottom right.
            if (mediaMode == MODE_ONE_BY_ONE) {
                videoViewSize = getScreenVideoSize();
                int topMargin = DensityUtil.dip2px(getActivity(), 80);
                setPreviewVideoSize(videoViewSize.videoHeight, videoViewSize.screenWidth / 2, videoViewSize.screenWidth / 2, topMargin, 0, -1);
            } else {
                width = (int) getResources().getDimension(R.dimen.multi_mic_watch_video_width);
                height = (int) getResources().getDimension(R.dimen.multi_mic_watch_video_height);
                rightMargin = (int) getResources().getDimension(R.dimen.multi_mic_watch_video_width);
                videoHeight = (int) getResources().getDimension(R.dimen.multi_mic_watch_video_height)
                        + (int) getResources().getDimension(R.dimen.multi_mic_watch_video_margin_bottom);
                // Example: screen 1080×1920, box 300×400 and bottom margin 100 give left margin
                // 780, top margin 1420 and bottom margin 100. A non-negative bottom margin selects
                // bottom alignment.
                setPreviewVideoSize(height, width, mediaVideoSize.screenWidth - rightMargin, mediaVideoSize.videoHeight - videoHeight, 0, (int) getResources().getDimension(R.dimen.multi_mic_watch_video_margin_bottom));
            }
        } else {
            isPreviewExpanded = true;
            previewVideoLayout.setVisibility(View.VISIBLE);
            previewCloseView.setVisibility(View.GONE);
            // Bottom margin 0 is non-negative, so the expanded preview is bottom-aligned and fills
            // the measured width and height.
            setPreviewVideoSize(mediaVideoSize.videoHeight, mediaVideoSize.screenWidth, 0, 0, 0, 0);
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51017", "0010");
            // On the first expansion only, this also shows a one-time tip that a preference flag
            // tracks.
            showBigTip();
        }
    }


    /**
     * When rootView has not been measured yet, each dimension falls back in turn: first the
     * visible window frame, then the display metrics. The non-fullscreen height fallback subtracts
     * the frame top from the display height when the frame reports zero height.
     */
    private MediaVideoViewSize getPreviewVideoSize() {
        MediaVideoViewSize size = new MediaVideoViewSize();
        int videoHeight = 0;
        int screenWidth = 0;
        if (isFullScreen) {
            videoHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
            screenWidth = rootView.getWidth();
            if (screenWidth == 0) {
                Rect rect = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                screenWidth = rect.width();
            }
            if (screenWidth == 0) {
                screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
            }
        } else {
            videoHeight = rootView.getHeight();
            if (videoHeight == 0) {
                Rect rect = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                if (rect.height() == 0) {
                    videoHeight = getActivity().getResources().getDisplayMetrics().heightPixels - rect.top;
                } else {
                    videoHeight = rect.height();
                }
            }
            screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        }
        size.videoHeight = videoHeight;
        size.screenWidth = screenWidth;
        return size;
    }

    public void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    protected void showFirstEnterTip() {
        // The flag is written before the stub is inflated. If inflation fails, the tip still
        // counts as shown and is never retried.
        boolean isFirst = PrefUtil.instance().getBoolean(firstEnterMultiMicTipKey, false);
        if (!isFirst) {
            try {
                PrefUtil.instance().putBoolean(firstEnterMultiMicTipKey, true);
                // The stub is looked up in the activity, not in rootView. Inflating a stub that is
                // missing or already inflated throws, and the catch below only logs it.
                ViewStub tipStub = (ViewStub) getActivity().findViewById(R.id.muti_mic_live_tip);
                tipStub.inflate();
                final RelativeLayout tipsLayout = (RelativeLayout) getActivity().findViewById(R.id.multi_mic_tips);
                if (tipsLayout != null) {
                    RecycleImageView oneByOne = (RecycleImageView) tipsLayout.findViewById(R.id.multi_mic_one_by_one_tip);
                    RecycleImageView bigAndsmall = (RecycleImageView) tipsLayout.findViewById(R.id.multi_mic_big_and_small_tip);
                    // Shows the image that matches the current mode and hides the other; for any
                    // other mode value both keep their layout defaults.
                    if (mediaMode == MODE_ONE_BY_ONE) {
                        if (oneByOne != null) {
                            oneByOne.setVisibility(View.VISIBLE);
                        }
                        if (bigAndsmall != null) {
                            bigAndsmall.setVisibility(View.GONE);
                        }
                    }
                    if (mediaMode == MODE_BIG_AND_SMALL) {
                        if (oneByOne != null) {
                            oneByOne.setVisibility(View.GONE);
                        }
                        if (bigAndsmall != null) {
                            bigAndsmall.setVisibility(View.VISIBLE);
                        }
                    }
                    // The empty listener makes the tip overlay take all taps, so the screen below
                    // does not get them while the tip is up. Only the centre view dismisses it.
                    tipsLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    View tipsCenterLayout = tipsLayout.findViewById(R.id.multi_mic_center_tips);
                    tipsCenterLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipsLayout.setVisibility(View.GONE);
                        }
                    });

                }
            } catch (Exception e) {
                Logger2.warn(logTag, "inflate show slide tip stubview failed !");
                Log.e("MobileLiveMultiMicCntnr", "Empty Catch on doFirstEnterLiveModeSlidTip", e);
            }
        }
    }

    private void showBigTip() {
        // Uses its own preference key, so this tip is shown once, separately from the first-enter
        // tip, and is likewise marked as shown before inflation is tried.
        boolean isFirst = PrefUtil.instance().getBoolean(firstEnterMultiMicBigTipKey, false);
        if (!isFirst) {
            try {
                PrefUtil.instance().putBoolean(firstEnterMultiMicBigTipKey, true);
                ViewStub tipStub = (ViewStub) getActivity().findViewById(R.id.muti_mic_live_big_tip);
                tipStub.inflate();
                final LinearLayout tipsLayout = (LinearLayout) getActivity().findViewById(R.id.multi_mic_big_tips);
                if (tipsLayout != null) {
                    tipsLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    View tipsCenterLayout = tipsLayout.findViewById(R.id.ok_text);
                    tipsCenterLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipsLayout.setVisibility(View.GONE);
                        }
                    });

                }
            } catch (Exception e) {
                Logger2.warn(logTag, "inflate show slide tip stubview failed !");
                Log.e("MobileLiveMultiMicCntnr", "Empty Catch on doFirstEnterBigTip", e);
            }
        }
    }

    @Override
    public void onComponentLoad(IComponent livingChannelComponent) {
        // Passes the loaded component on to the base container's handler without changing it.
        onComponentLoaded(livingChannelComponent);
    }

    @Override
    public int getMicState() {
        return mediaMode;
    }

    /**
     * Posted from onStop. If the activity is still valid, it shows a live notification that leads
     * back to this activity's class. Any failure is logged and never thrown onto the handler
     * thread.
     */
    Runnable restartActivityTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (checkActivityValid()) {
                    LiveNotifyHelper.showLiveNotify(
                            getActivity().getApplicationContext(),
                            getActivity().getClass());
                }
            } catch (Throwable th) {
                Logger2.error(this, th);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaves the mobile live session, removes any pending or shown notification, and restores
        // the hardware decode setting that onCreate turned off.
        ICoreManagerBase.getCore(IMobileLiveCore.class).leaveMobileLive();
        getHandler().removeCallbacks(restartActivityTask);
        LiveNotifyHelper.cancelDefaultNotify(getActivity().getApplicationContext());
        ICoreManagerBase.getMediaCore().setHardwareDecodeEnabled(HardwareDecodeUtils.shouldUseHardwareDecode());
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onSvcConnectChange(IEntClient.SvcConnectState svcConnectState) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "onSvcConnectChange--state=" + svcConnectState);
        }
        // After the service connection becomes ready, a session that is still in lian mai answers
        // again with the current channel's top and sub ids. The user's own uid is passed in both
        // the first and third positions.
        if (svcConnectState == IEntClient.SvcConnectState.STATE_READY) {
            boolean isLianMai = ICoreManagerBase.getCore(ILianMaiCore.class).isInLianMai();
            if (isLianMai) {
                long myUid = LoginUtil.getUid();
                long otherUid = ICoreManagerBase.getCore(ILianMaiCore.class).getLianMaiTargetUid();
                long myTopSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid;
                long mysubSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
                ICoreManagerBase.getCore(ILianMaiCore.class).respondLianMai(myUid, otherUid, myUid, myTopSid, mysubSid, 0, "", new DefaultEntRetryPolicy(10000, 3, 1.0F, false));
            }
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onCurrentMultiKick(final SessMultiKick multiKick) {
        // Cancel stops the live model at once with a fixed reason; OK passes the kick, with its
        // sid, to the live core to handle.
        getLinkDialogManager().showOkCancelMessageDialog(
                getString(R.string.str_kick_other_client),
                false,
                new DialogLinkManager.OkCancelDialogListener() {
                    @Override
                    public void onCancel() {
                        Logger2.info(logTag, "onCurrentMultiKick onCancel");
                        MobileLiveModelManager.getInstance().stopModelImmediate(12, "账号在其他端在频道已取消本端开播");
                    }

                    @Override
                    public void onOk() {
                        Logger2.info(logTag, "onCurrentMultiKick onOk et.sid = " + multiKick.getSid());
                        ICoreManagerBase.getCore(IMobileLiveCore.class).handleMultiKick(multiKick.getSid(), 0, multiKick);
                    }
                });
    }

    /**
     * Makes sure showLiveTimeoutToast shows its toast at most once for each container instance;
     * nothing sets it back.
     */
    private boolean hasShownLiveEndTip;

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void mobileLiveStopped(int stopReason, String stopReasonMsg, long type, long uid, long topSid, Map<String, String> info) {
        // Ignores stop events once the activity is no longer valid, so no toast, navigation or
        // finish is tried on a dead screen.
        if (!checkActivityValid()) {
            return;
        }
        // Only 9, 10, 11 and 28 reach the finish and sticker release after the switch. Reason 25
        // and any unlisted reason return to the channel and keep the activity open; the default
        // case also notifies lian mai clients.
        switch (stopReason) {
            case 9:
            case 10:
            case 11:
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.str_kicked_by_other_client), Toast.LENGTH_LONG).show();
                break;
            case 25:
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.multi_mic_abc_publish_toast), Toast.LENGTH_LONG).show();
                returnToChannel();
                return;
            case 28:
                ICoreManagerBase.getCore(IChannelLinkCore.class).leaveChannel();
                break;
            default:
                returnToChannel();
                ICoreManagerBase.notifyClients(ILianMaiClient.class, "checkLunMaiStartLive");
                return;
        }
        getActivity().finish();
        ICoreManagerBase.getCore(IMobileLiveStickerCore.class).releaseStickerEffect();
    }

    /**
     * Sets template_type to 0 on the activity's intent and then opens the current channel's
     * template with the multimic source. Nothing is opened unless the channel core exists and
     * reports In_Channel.
     */
    private void returnToChannel() {
        Logger2.info(this, "toChannel ");
        getActivity().getIntent().putExtra("template_type", 0);
        final IChannelLinkCore core = ICoreManagerBase.getCore(IChannelLinkCore.class);
        if (core != null && core.getChannelState() == ChannelState.In_Channel) {
            TemplateSelector.getInstance().universalToChannel(getContext(),
                    core.getCurrentChannelInfo().topSid,
                    core.getCurrentChannelInfo().subSid,
                    "multimic",
                    core.getTemplateId(),
                    core.getTemplateExtra());
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onCurrentChannelKickoff(ChannelKickoffInfo kickoffInfo) {
        // Only kickoff events whose toSid is -1 or 0 are handled. Any other value is ignored
        // here.
        if (kickoffInfo.toSid == -1L ||
                kickoffInfo.toSid == 0L) {
            // An empty reason selects the message variant without a reason.
            String reason = new String(kickoffInfo.reason);
            String msg = null;
            // The message is built from string resources. Type 1 adds the id-ban text, types 2 and
            // 3 add the ip-ban text, and any other type uses the plain admin text. For example,
            // type 1 with reason "x" gives the reason prefix, then the id-ban text, then "x".
            switch (kickoffInfo.kickType) {
                case 0:
                    msg = TextUtils.isEmpty(reason) ? getString(R.string.str_channel_kickoff_admin) :
                            getString(R.string.str_channel_kickoff_admin_reason) + reason;
                    break;
                case 1:
                    msg = TextUtils.isEmpty(reason) ? getString(R.string.str_channel_kickoff_admin) + getString(R.string.str_user_ban_id) :
                            getString(R.string.str_channel_kickoff_admin_reason) + getString(R.string.str_user_ban_id) + reason;
                    break;
                case 2:
                    msg = TextUtils.isEmpty(reason) ? getString(R.string.str_channel_kickoff_admin) + getString(R.string.str_user_ban_ip) :
                            getString(R.string.str_channel_kickoff_admin_reason) + getString(R.string.str_user_ban_ip) + reason;
                    break;
                case 3:
                    msg = TextUtils.isEmpty(reason) ? getString(R.string.str_channel_kickoff_admin) + getString(R.string.str_user_ban_ip) :
                            getString(R.string.str_channel_kickoff_admin_reason) + getString(R.string.str_user_ban_ip) + reason;
                    break;
                default:
                    msg = TextUtils.isEmpty(reason) ? getString(R.string.str_channel_kickoff_admin) :
                            getString(R.string.str_channel_kickoff_admin_reason) + reason;
                    break;
            }
            finishWithToast(msg);
        }
    }

    /**
     * The toast uses the application context so it stays on screen after the activity finishes.
     * The channel is left before finishing.
     */
    private void finishWithToast(String msg) {
        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        ICoreManagerBase.getCore(IChannelLinkCore.class).leaveChannel();
        getActivity().finish();
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onShowPersonPagerInMobileLive(final long uid, int type) {
        // Opens the personal center page for the given uid through the navigation bridge, then
        // shows the live-timeout toast once.
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).navTo(getActivity(), "garvato://PersonalCenter/" + uid);

        showLiveTimeoutToast();
        Logger2.info(this, "onShowPersonPagerInMobileLive/uid=" + uid);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Shows the live notification 500 ms after the screen stops, unless onResume, onDestroy or
        // onDestroyView removes the task before it runs.
        getHandler().postDelayed(restartActivityTask, 500);
    }

    /**
     * Later calls do nothing once the flag is set, even if the user leaves the screen again.
     */
    public void showLiveTimeoutToast() {
        if (!hasShownLiveEndTip) {
            hasShownLiveEndTip = true;
            Toast.makeText(getContext(), "1分钟内未返回开播界面会结束直播", Toast.LENGTH_LONG).show();
        }
    }
}
