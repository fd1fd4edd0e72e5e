/*
 * Shows a linked-mic video in a mobile live room and keeps the loading view, the placeholder
 * picture and the close controls in step with that video's state. The lifecycle drives the media
 * core. onCreate turns the soft solution off. onCreateView registers the YYVideoView. onResume and
 * onStop start and stop video, and onDestroy restores the decode setting and unregisters the view.
 * Core events then update the UI: onVideoChanged reacts to the view's state, the two lian mai mode
 * events show or hide the cross-channel layout, and the user-info reply fills in its name. The
 * placement of the video is shared through IMediaVideoBasicCore as a MediaVideoViewSite, and the
 * host flag read from the arguments switches several branches.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.liveapi.game.GameCategoryCore;
import com.yy.mobile.liveapi.pk.PkStateCore;
import com.yy.mobile.memoryrecycle.views.YYTextView;
import com.yy.mobile.sdkwrapper.yylive.media.ui.YYVideoView;
import com.yy.mobile.sdkwrapper.yylive.utils.ConstantsWrapper;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.anchorInfoCard.AnchorInfoCardPopupComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.MobileLiveBehavior;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch.MultiMicTouchHandler;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch.TouchEventHandler;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch.TouchComponent2;
import com.yy.mobile.ui.lianmai.mobilelive.contract.MultiMicStateBehavior;
import com.yy.mobile.ui.lianmai.mobilelive.contract.MultiMicVideoBehavior;
import com.yy.mobile.ui.meidabasicvideoview.MediaVideoViewSite;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;
import com.yy.mobile.ui.utils.StringUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.utils.dialog.ContactServerListener;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.lianmai.LianMaiCoreExt;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.media.MediaState;
import com.garvato.core.media.HardwareDecodeUtils;
import com.garvato.core.mobilelive.model.MobileLiveModelManager;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore2;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.UserInfo;

/**
 * 手机直播多人连麦--观众
 */

public class MobileLiveMultiMicWatchVideoComponent extends Component implements View.OnClickListener, MultiMicVideoBehavior {
    /**
     * Bundle key read back in onCreate. newInstance writes it, so components built any other way
     * keep the host flag false.
     */
    public static final String IS_MOBILE_LIVE_HOST_KEY = "is_mobile_live_host";
    public static final String TAG = "MobileLiveMultiMicWatchVideoComponent";
    /**
     * Set once in onCreate. It stays false if the arguments are absent or unreadable.
     */
    boolean isMobileLiveHost = false;
    private IMediaCore mediaCore;
    private View rootView;
    private YYVideoView videoView;
    private View videoBgLayout;
    private View micPicLayout;
    private RecycleImageView micCardImage;
    private ImageView closeMultiMicButton;
    private View yiqiboCloseLayout;
    private YYTextView yiqiboCloseName;
    private RecycleImageView yiqiboCloseBtn;
    //loading
    private ImageView loadingLogo;
    private TextView loadingText;
    //触摸组件
    private TouchComponent2 touchHelper;
    /**
     * Written only by onRequestDetailUserInfo for the cross-channel target. The name click
     * listener reads it at click time, so it always shows the latest reply.
     */
    private UserInfo hostUserInfo;

    /**
     * Pass true on the host side. The flag hides the video until it loads and enables the
     * host-only branches in onVideoChanged.
     */
    public static MobileLiveMultiMicWatchVideoComponent newInstance(boolean isMobileLiveHost) {
        MobileLiveMultiMicWatchVideoComponent component = new MobileLiveMultiMicWatchVideoComponent();
        Bundle args = new Bundle();
        args.putBoolean(IS_MOBILE_LIVE_HOST_KEY, isMobileLiveHost);
        component.setArguments(args);
        return component;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info(this, "onCreate");
        mediaCore = ICoreManagerBase.getMediaCore();
        // Turned off for as long as this component lives. onDestroy sets it back from
        // HardwareDecodeUtils.
        mediaCore.setSoftSolutionForLive(false);

        // getArguments() is null when the component was not built through newInstance. The
        // resulting exception is caught, so isMobileLiveHost keeps its default of false.
        try {
            isMobileLiveHost = getArguments().getBoolean(IS_MOBILE_LIVE_HOST_KEY);
        } catch (Throwable e) {
            Logger2.error(TAG, e.toString());
        }
        // Only the audience side sets its placement here; the host sets it later, when loading
        // starts. Mic state 0 maps to video mode 0 and any other state maps to 1. For example,
        // state 2 gives mode 1.
        if (!isMobileLiveHost && getComponentHost() != null && getComponentHost().getComponent(MultiMicStateBehavior.class) != null) {
            int state = getComponentHost().getComponent(MultiMicStateBehavior.class).getMicState();
            setVideoMode(state == 0 ? 0 : 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mobile_live_multi_mic_watch_video, container, false);
        videoView = (YYVideoView) rootView.findViewById(R.id.yv_video);
        videoView.setVideoScaleMode(ConstantsWrapper.ScaleMode.ClipToBounds);
        // The host keeps the view invisible until onVideoChanged reports loading and makes it
        // visible.
        videoView.setVisibility(isMobileLiveHost ? View.INVISIBLE : View.VISIBLE);
        videoBgLayout = rootView.findViewById(R.id.linearlayout_videobg);
        micPicLayout = rootView.findViewById(R.id.layout_mic_pic);
        micCardImage = (RecycleImageView) rootView.findViewById(R.id.iv_mic_card);
        closeMultiMicButton = (ImageView) rootView.findViewById(R.id.iv_close_multi_mic);
        closeMultiMicButton.setOnClickListener(this);
        // Must be looked up before updateYiqiboLayout runs below, because that method reads its
        // layout params without a null check.
        yiqiboCloseLayout = rootView.findViewById(R.id.yiqibo_close_layout);
        yiqiboCloseName = (YYTextView) rootView.findViewById(R.id.yiqibo_close_name);
        yiqiboCloseBtn = (RecycleImageView) rootView.findViewById(R.id.yiqibo_close_btn);
        yiqiboCloseName.setOnClickListener(this);
        yiqiboCloseBtn.setOnClickListener(this);

        Logger2.info(this, "onCreateView");
        //loading
        loadingLogo = (ImageView) rootView.findViewById(R.id.yylogo_loading);
        loadingText = (TextView) rootView.findViewById(com.garvato.liveapi.R.id.loading_txt);
        setLoadingDrawable(getResources().getDrawable(com.garvato.liveapi.R.drawable.mediavideobase_progress_drawable_new));
        // The cast assumes the drawable set just above is an AnimationDrawable. Starting it here
        // keeps the logo animating whenever it is shown.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingLogo.getDrawable();
        animationDrawable.start();


        // Registers the view with the media core. hasVideoView in onResume, onStop and onDestroy
        // checks this registration.
        mediaCore.addVideoViews(videoView);
        updateYiqiboLayout();

        // Paired with the detach in onDestroy on the same root view.
        TouchEventHandler.getHandler(MultiMicTouchHandler.class).attach((ViewGroup) rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts video after a pause. It also re-adds the view if it was removed while the
        // component was stopped.
        if (mediaCore.getMediaState() != MediaState.Start_Video) {
            mediaCore.startVideo();
        }
        if (!mediaCore.hasVideoView(videoView)) {
            mediaCore.addVideoViews(videoView);
        }
        mediaCore.onResume();
        Logger2.info(this, "onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only stops video when this component's view is still registered, so video that belongs
        // to another view is left running.
        if (mediaCore.hasVideoView(videoView)) {
            mediaCore.autoStopVideo();
        }
        Logger2.info(this, "onStop");
    }

    @Override
    public void onDestroy() {
        Logger2.info(TAG, "onDestroy");
        TouchEventHandler.getHandler(MultiMicTouchHandler.class).detach((ViewGroup) rootView);
        // Undoes the false set in onCreate, taking the value from
        // HardwareDecodeUtils.shouldUseHardwareDecode().
        mediaCore.setSoftSolutionForLive(HardwareDecodeUtils.shouldUseHardwareDecode());
        if (mediaCore.hasVideoView(videoView)) {
            mediaCore.removeAllVideoViews();
        }
        super.onDestroy();
    }


    @Override
    public YYVideoView getVideoView() {
        return videoView;
    }

    @CoreEvent(IMediaClient.class)
    public void onVideoChanged() {
        // Core events can arrive after the activity is gone, so UI work is skipped then.
        if (checkActivityValid()) {
            switch (videoView.getVideoState()) {
                case Video_Loading:
                    onVideoLoading();
                    //主播端进入根据横屏竖屏来显示和隐藏关闭多人连麦按钮
                    if (isMobileLiveHost) {
                        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                        // The button is shown only when the screen is portrait, multi-mic is off
                        // and the game-category live has not started. All three must hold.
                        boolean multiMicOffAndPkOff = !isMultiMicActive();
                        boolean notInRadioMode = !CoreFactory.getCore(GameCategoryCore.class).isLiveStarted();
                        if (portrait && multiMicOffAndPkOff && notInRadioMode) {
                            closeMultiMicButton.setVisibility(View.VISIBLE);
                        }
                        // In trans-channel mode the host uses video mode 1; otherwise it uses mode
                        // 0.
                        if (((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).isTransChannelMode()) {
                            setVideoMode(1);
                        } else {
                            setVideoMode(0);
                        }
                    }
                    //PK或者跨频道连麦时关闭按钮消失
                    if (ICoreManagerBase.getCore(PkStateCore.class).isPkInProgress()
                            || ((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).type == LiveConfig.Type.ACROSS) {
                        closeMultiMicButton.setVisibility(View.GONE);
                    }
                    Logger2.info(this, "onVideoChanged call YYVideoView.getVideoState() == Video_Loading");
                    showVideoLoading();
                    if (videoView != null) {
                        videoView.setVisibility(View.VISIBLE);
                    }
                    setMicPicVisible(false);
                    // The surface exists once loading starts, so its z-order can be set now. It is
                    // set again on Video_Start.
                    updateSurfaceZOrder();

                    break;
                case Video_NULL:
                    Logger2.info(this, "onVideoChanged call YYVideoView.getVideoState() == Video_NULL");
                    hideLoading();
                    if (videoView != null) {
                        videoView.setVisibility(View.GONE);
                    }
                    setMicPicVisible(true);
                    // Host only: the layout is reset, the close button is hidden, and a default
                    // MediaVideoViewSite replaces the placement that setVideoMode set.
                    if (isMobileLiveHost) {
                        onVideoStopped();
                        if (closeMultiMicButton != null) {
                            closeMultiMicButton.setVisibility(View.GONE);
                        }
                        //移出视频view后，重新刷新IMediaVideoBasicCore里的MediaVideoViewSite的值
                        IMediaVideoBasicCore mediaVideoBasicCore = ICoreManagerBase.getCore(IMediaVideoBasicCore.class);
                        mediaVideoBasicCore.setMediaVideoViewSite(new MediaVideoViewSite());
                    }
                    break;
                case Video_Start:
                    Logger2.info(this, "onVideoChanged call YYVideoView.getVideoState() == Video_Start");
                    hideLoading();
                    setMicPicVisible(false);
                    updateSurfaceZOrder();
                    break;
            }
        }
    }

    /**
     * Does nothing while a game-category live is started, or when the inner view is not a
     * SurfaceView. Otherwise the surface is never put on top, and its media-overlay flag is false
     * for model type 4 and equals isMobileLiveHost for every other type.
     */
    public void updateSurfaceZOrder() {
        if (ICoreManagerBase.getCore(GameCategoryCore.class).isLiveStarted()) {
            return;
        }
        if (videoView != null && videoView.getContainView() != null && videoView.getContainView() instanceof SurfaceView) {
            videoView.getContainView().setZOrderOnTop(false);
            if (MobileLiveModelManager.getInstance().getModelType() == 4) {
                videoView.getContainView().setZOrderMediaOverlay(false);
            } else {
                videoView.getContainView().setZOrderMediaOverlay(isMobileLiveHost);
            }
        }
    }

    /** The host's own video makes room for the guest's window. */
    private void onVideoLoading() {
        if (getComponentHost() != null && getComponentHost().getComponent(MobileLiveBehavior.class) != null) {
            getComponentHost().getComponent(MobileLiveBehavior.class).refreshLayout();
        }
    }

    /** The guest's window is gone: the host's video fills the screen again. */
    private void onVideoStopped() {
        if (getComponentHost() != null && getComponentHost().getComponent(MobileLiveBehavior.class) != null) {
            getComponentHost().getComponent(MobileLiveBehavior.class).resetLayout();
        }
    }

    /**
     * Returns false when there is no component host or no MobileLiveBehavior, so a missing
     * behavior counts as multi-mic off.
     */
    public boolean isMultiMicActive() {
        return getComponentHost() != null && getComponentHost().getComponent(MobileLiveBehavior.class) != null &&
                getComponentHost().getComponent(MobileLiveBehavior.class).isMultiMicOn();
    }

    /**
     * Each of the three views is null-checked, since core events may arrive before onCreateView
     * has found them.
     */
    private void showVideoLoading() {
        if (checkActivityValid()) {
            if (videoBgLayout != null) {
                videoBgLayout.setVisibility(View.VISIBLE);
            }
            if (loadingLogo != null) {
                loadingLogo.setVisibility(View.VISIBLE);
            }
            if (loadingText != null) {
                loadingText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideLoading() {
        if (checkActivityValid()) {
            if (videoBgLayout != null) {
                videoBgLayout.setVisibility(View.GONE);
            }
            if (loadingLogo != null) {
                loadingLogo.setVisibility(View.GONE);
            }
            if (loadingText != null) {
                loadingText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Toggles the mic layout and the card image together. Callers show the pair only in the
     * Video_NULL branch and hide it while video loads or plays.
     */
    private void setMicPicVisible(boolean micPicVisible) {
        if (micPicVisible) {
            if (micPicLayout != null) {
                micPicLayout.setVisibility(View.VISIBLE);
            }
            if (micCardImage != null) {
                micCardImage.setVisibility(View.VISIBLE);
            }
        } else {
            if (micPicLayout != null) {
                micPicLayout.setVisibility(View.GONE);
            }
            if (micCardImage != null) {
                micCardImage.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close_multi_mic) {
            Logger2.info(TAG, "iv_close_multi_mic clicked");
            // Cancel does nothing. OK asks the lian mai core to stop, and the resulting video
            // state change then goes through onVideoChanged.
            getLinkDialogManager().showOkCancelDialog("确认结束连麦？", "结束连麦", "取消", true, true, new DialogLinkManager.OkCancelDialogListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onOk() {
                    ICoreManagerBase.getCore(ILianMaiCore.class).stopLianMai();
                }
            }, true);
        } else if (v.getId() == R.id.yiqibo_close_name) {
            Logger2.info(TAG, "yiqibo_close_name clicked");
        } else if (v.getId() == R.id.yiqibo_close_btn) {
            Logger2.info(TAG, "iv_close_multi_mic yiqibo_close_btn");
            // Reports one event here, and showDisconnectDialog reports a second one, so each tap
            // on the button sends two events.
            IHiidoStatisticCore hiidoStatisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
            hiidoStatisticCore.reportEvent(LoginUtil.getUid(), "51036", "0023");
            showDisconnectDialog();
        }
    }


    @Override
    public void setVideoMode(int videoMode) {
        int width = 0;
        int height = 0;
        // If the window manager cannot be read, width and height stay 0. The site is still built,
        // with x and y negative by the video size.
        try {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            width = wm.getDefaultDisplay().getWidth();
            height = wm.getDefaultDisplay().getHeight();
        } catch (Throwable e) {
            Logger2.error(this, "setWebActionBarPosition" + e);
        }

        MediaVideoViewSite site = new MediaVideoViewSite();
        site.setStyle(videoMode);
        site.setHeight((int) getResources().getDimension(R.dimen.multi_mic_watch_video_height));
        site.setWidth((int) getResources().getDimension(R.dimen.multi_mic_watch_video_width));
        site.setX(width - (int) getResources().getDimension(R.dimen.multi_mic_watch_video_width));
        site.setY(height - (int) getResources().getDimension(R.dimen.multi_mic_watch_video_height) - (int) getResources().getDimension(R.dimen.multi_mic_watch_video_margin_bottom));
        site.setMarginBottom((int) getResources().getDimension(R.dimen.multi_mic_watch_video_height) + (int) getResources().getDimension(R.dimen.multi_mic_watch_video_margin_bottom));

        IMediaVideoBasicCore mediaVideoBasicCore = ICoreManagerBase.getCore(IMediaVideoBasicCore.class);
        mediaVideoBasicCore.setMediaVideoViewSite(site);
    }

    /**
     * 设置loading加载中
     */
    public final void setLoadingDrawable(Drawable drawable) {
        // Does nothing before onCreateView has found the logo. Otherwise it clears any running
        // view animation and shows the logo with the new drawable.
        if (loadingLogo != null) {
            loadingLogo.clearAnimation();
            loadingLogo.setVisibility(View.VISIBLE);
            loadingLogo.setImageDrawable(drawable);
        }
    }

    @CoreEvent(ILianMaiClient.class)
    public void toTransChannelLianMaiMode() {
        Logger2.info(TAG, "toTransChannelLianMaiMode()");
        if (closeMultiMicButton != null) {
            closeMultiMicButton.setVisibility(View.GONE);
        }
        updateYiqiboLayout();
    }

    @CoreEvent(ILianMaiClient.class)
    public void toUnTransChannelLianMaiMode() {
        Logger2.info(TAG, "toUnTransChannelLianMaiMode()");
        // Only hides the cross-channel layout. The close button is not restored here;
        // onVideoChanged decides on it the next time loading starts.
        yiqiboCloseLayout.setVisibility(View.GONE);
    }

    @CoreEvent(IUserClient.class)
    public void onRequestDetailUserInfo(long userId, UserInfo info, boolean isHummer, CoreError coreError) {
        if (!Logger2.isDebugLogDisabled()) {
            // A failed reply carries no info; it is skipped below.
            Logger2.debug(this, "onRequestDetailUserInfo userId=%d,info.uid=%d,targetUid=%d", userId, info == null ? null : info.userId, ICoreManagerBase.getCore(TransChannelLianMaiCore.class).getTargetUid());
        }
        // Replies for any other user are ignored, so only the cross-channel target's info reaches
        // the name view.
        if (info != null && userId == ICoreManagerBase.getCore(TransChannelLianMaiCore.class).getTargetUid()) {
            this.hostUserInfo = info;
            // The name shown is the first non-empty of reserve1, nickName and the numeric userId,
            // each passed through truncateToWidth with a limit of 6.
            if (!StringUtil.isEmpty(info.reserve1)) {
                yiqiboCloseName.setText(StringUtils.truncateToWidth(info.reserve1, 6));
            } else {
                yiqiboCloseName.setText(StringUtil.isEmpty(info.nickName)
                        ? StringUtils.truncateToWidth(String.valueOf(info.userId), 6)
                        : StringUtils.truncateToWidth(info.nickName, 6));
            }
            // Replaces the listener set in onCreateView, so taps on the name no longer reach
            // onClick.
            yiqiboCloseName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnchorInfoCardPopupComponent.newInstanceLandscapeDim(hostUserInfo.userId, true, hostUserInfo.iconUrl, true).show(getFragmentManager(), "ANCHORINFOCARD_COMPENENT");
                }
            });
        }
    }


    /**
     * Called from onCreateView and toTransChannelLianMaiMode. It needs yiqiboCloseLayout to be
     * found already, because its layout params are read without a check.
     */
    void updateYiqiboLayout() {
        // A landscape live puts the layout 40dp from the top; otherwise it is 5dp.
        boolean isHardMode = ICoreManagerBase.getMediaCore().getLiveConfig().isLandscape();
        RelativeLayout.LayoutParams yiqiboLayoutParams = (RelativeLayout.LayoutParams) yiqiboCloseLayout.getLayoutParams();
        if (isHardMode) {
            yiqiboLayoutParams.topMargin = (int) DensityUtil.dip2px(40f, getContext());
            yiqiboCloseLayout.setLayoutParams(yiqiboLayoutParams);
        } else {
            yiqiboLayoutParams.topMargin = (int) DensityUtil.dip2px(5f, getContext());
            yiqiboCloseLayout.setLayoutParams(yiqiboLayoutParams);
        }
        // Only the RESERVED_1 logic tag shows the layout. The user-info request it sends is
        // answered through onRequestDetailUserInfo, which fills in the name.
        if (ICoreManagerBase.getCore(TransChannelLianMaiCore.class).getLogicTag() == TransChannelLianMaiCore2.LogicTag.RESERVED_1) {
            Logger2.info(TAG, "yiqibo name view show");
            yiqiboCloseLayout.setVisibility(View.VISIBLE);
            ICoreManagerBase.getUserCore().requestUserInfo(ICoreManagerBase.getCore(TransChannelLianMaiCore.class).getTargetUid(), true);
        }
    }

    /**
     * Casts the activity to LiveBaseActivity, so the component must be hosted by one. Cancel and
     * the contact-server callback do nothing.
     */
    private void showDisconnectDialog() {
        IHiidoStatisticCore hiidoStatisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
        hiidoStatisticCore.reportEvent(LoginUtil.getUid(), "51036", "0024");
        ((LiveBaseActivity) getActivity()).getDialogHelper().showLinkDialog("确认断开“一起播”？", "",
                "断开连接", "取消", false, false,
                new DialogLinkManager.OkCancelDialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOk() {
                        // On OK, cancels the current trans-channel link with the CO_LIVE_ENDED
                        // type.
                        TransChannelLianMaiCore transChannelLianMaiCore = ICoreManagerBase.getCore(TransChannelLianMaiCore.class);
                        transChannelLianMaiCore.cancelCurrentTransChannelLianMaiWithType(TransChannelLianMaiCore2.CancelType.CO_LIVE_ENDED);
                    }
                }, false, new ContactServerListener() {
                    @Override
                    public void onContactServer() {

                    }
                }, false);
    }
}
