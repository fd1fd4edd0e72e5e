/*
 * Reacts to core events about video state, the YY connector picture-in-picture, trans-channel
 * lianmai, AR treasure hunt, lianmai state and web view visibility. It resizes the inherited
 * liveVideoLayout, watchVideoLayout and lianmaiVideoLayout and, where MobileLiveHostComponentRoot
 * is the template root, switches its mode. Each start/stop event pair goes through one handler
 * that takes a boolean. resetVisible is state shared across calls: notifyResetVisible writes it,
 * and it decides where the picture-in-picture preview is placed. GameCategoryCore.isLiveStarted
 * gates several paths: video-state and trans-channel lianmai changes are skipped while it is true,
 * and notifyResetVisible moves the preview only while it is true.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.liveapi.game.GameCategoryCore;
import com.yy.mobile.liveapi.basketball.BasketballApi;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.MobileLiveHostComponentRoot;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.ui.utils.DensityUtil2;
import com.yy.mobile.util.ScreenUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.media.IYYVideoView;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.webview.IWebViewClient;

/**
 * 处理videoView的Container
 */
public class MobileLiveControlVideoViewContainerContainer extends MobileLiveComponentContainer {

    private static final String TAG7 = "MobileLiveControlVideoViewContainerContainer";
    /**
     * Also read by handleYYConnectorLive when the connector starts or stops, so the last notified
     * value decides where the preview goes.
     */
    private boolean resetVisible = false;   // IWebViewClient notifyResetVisible 通知重置状态

    /**
     * Reads only the first video view from the media core. It acts only when that view exists and
     * the game live has not started, and it changes layouts only in landscape; portrait is left
     * unchanged.
     */
    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onVideoChanged() {
        Logger2.info(TAG7, "onVideoChanged()", new Object[0]);
        IYYVideoView mLiveYYVideoView = null;
        // An empty list or a null first entry leaves mLiveYYVideoView null, and the method then
        // does nothing.
        if (ICoreManagerBase.getCore(IMediaCore.class).getVideoViewList().size() > 0
                && ICoreManagerBase.getCore(IMediaCore.class).getVideoViewList().get(0) != null) {
            mLiveYYVideoView = ICoreManagerBase.getCore(IMediaCore.class).getVideoViewList().get(0);
        }


        if ( (mLiveYYVideoView != null && !ICoreManagerBase.getCore(GameCategoryCore.class).isLiveStarted()) ) {
            switch (mLiveYYVideoView.getVideoState()) {
                case Video_Loading:
                    Logger2.info(TAG7, "onVideoChanged : VideoList().get(0).getVideoState() == Video_Loading", new Object[0]);
                    if (watchVideoLayout != null && liveVideoLayout != null) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            Logger2.info(TAG7, "onVideoChanged : VideoList().get(0).getVideoState() == Video_Loading execute layout change", new Object[0]);
                            // While loading, the screen is split: for a 1920 px wide screen, the
                            // live video gets the left 960 px and the watch video fills the rest.
                            RelativeLayout.LayoutParams rlpUpper = new RelativeLayout.LayoutParams(
                                    ScreenUtil.getScreenWidth(getContext()) / 2, ViewGroup.LayoutParams.MATCH_PARENT);
                            rlpUpper.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            liveVideoLayout.setLayoutParams(rlpUpper);

                            RelativeLayout.LayoutParams rlpLower = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            // RIGHT_OF live_video needs both layouts to be siblings in one
                            // RelativeLayout.
                            rlpLower.addRule(RelativeLayout.RIGHT_OF, R.id.live_video);
                            watchVideoLayout.setLayoutParams(rlpLower);
                        }
                    }
                    break;
                case Video_NULL:
                    Logger2.info(TAG7, "onVideoChanged : VideoList().get(0).getVideoState() == Video_NULL", new Object[0]);
                    if (watchVideoLayout != null && liveVideoLayout != null) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            Logger2.info(TAG7, "onVideoChanged : VideoList().get(0).getVideoState() == Video_NULL execute layout change", new Object[0]);
                            // With no video, the live layout fills the parent and the watch video
                            // becomes a 140×210 dp window at the bottom right.
                            RelativeLayout.LayoutParams rlpUpper = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            liveVideoLayout.setLayoutParams(rlpUpper);

                            RelativeLayout.LayoutParams rlpLower = new RelativeLayout.LayoutParams(
                                    DensityUtil.dip2px(getContext(), 140),
                                    DensityUtil.dip2px(getContext(), 210));
                            rlpLower.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            rlpLower.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            // getDimension returns a float; the cast truncates it to whole pixels.
                            rlpLower.bottomMargin = (int) getResources().getDimension(R.dimen.multi_mic_watch_video_margin_bottom);
                            watchVideoLayout.setLayoutParams(rlpLower);
                        }
                    }
                    break;
                // Start only logs, so the layout keeps whatever the loading or null branch last
                // set.
                case Video_Start:
                    Logger2.info(TAG7, "onVideoChanged : VideoList().get(0).getVideoState() == Video_Start", new Object[0]);
                    break;
                default:
            }
        }
    }



    /**
     * Each start/stop pair below calls one shared handler with true or false.
     */
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onYYConnectorLiveStart() {
        handleYYConnectorLive(true);
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onYYConnectorLiveStop() {
        handleYYConnectorLive(false);
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onTransChannelLianMaiStart() {
        handleTransChannelLianMai(true);
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onTransChannelLianMaiExit() {
        handleTransChannelLianMai(false);
    }


    /**
     * AR treasure hunt start and stop are logged here; the shared handler changes only the root's
     * lianmai mode.
     */
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onARTreasureHuntStart() {
        Logger2.info(TAG7, "onARTreasureHuntStart()", new Object[0]);
        handleARTreasureHunt(true);
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onARTreasureHuntStop() {
        Logger2.info(TAG7, "onARTreasureHuntStop()", new Object[0]);
        handleARTreasureHunt(false);
    }



    /**
     * Forwards to the root's enterLianMaiMode or exitLianMaiMode. This happens only when the root
     * is a MobileLiveHostComponentRoot and a context exists; otherwise it logs an error and
     * changes nothing.
     */
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onMobileLiveStateChangeLianMai(boolean isConnect) {
        if (getTemplate() != null && getTemplate().getRoot() != null
                && getTemplate().getRoot() instanceof MobileLiveHostComponentRoot && getContext() != null) {
            if (isConnect) {
                ((MobileLiveHostComponentRoot) getTemplate().getRoot()).enterLianMaiMode();
            } else {
                ((MobileLiveHostComponentRoot) getTemplate().getRoot()).exitLianMaiMode();
            }
        } else {
            Logger2.error(this, "onMobileLiveStateChangeLianMai : null");
        }
    }

    /**
     * Does nothing unless checkActivityValid passes. Start requests landscape, shrinks the preview
     * to picture-in-picture and switches the root to connector mode. Stop requests portrait,
     * restores the full preview and quits connector mode. The orientation requests are skipped
     * when the live is stored as landscape.
     */
    private void handleYYConnectorLive(boolean start) {
        Logger2.info(this, "onYYConnectorLiveSwitch " + start);
        if (checkActivityValid()) {
            if (start) {//进入画中画模式
                Logger2.info(this, "onYYConnectorLiveStart");
                if (!isLandscapeLive()) {//横屏直播切画中画 不变为竖屏
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                // The current resetVisible is passed in, so an earlier notifyResetVisible(true)
                // makes the small window start at the bottom.
                resetPreviewSizeAndPos(true, resetVisible);
                if (getTemplate() != null && getTemplate().getRoot() != null
                        && getTemplate().getRoot() instanceof MobileLiveHostComponentRoot) {
                    ((MobileLiveHostComponentRoot) getTemplate().getRoot()).switchToYYConnectorMode();
                }
            } else {//退出画中画模式
                Logger2.info(this, "onYYConnectorLiveStop");
                if (!isLandscapeLive()) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                resetPreviewSizeAndPos(false, resetVisible);
                if (getTemplate() != null && getTemplate().getRoot() != null
                        && getTemplate().getRoot() instanceof MobileLiveHostComponentRoot) {
                    ((MobileLiveHostComponentRoot) getTemplate().getRoot()).quitYYConnectorMode();
                }
            }
        }
    }



    /**
     * Skipped while the game live has started. Start picks the happy basketball layout when that
     * mode is open, and the side-by-side layout otherwise. Stop always calls
     * changeLianMaiLayout(false), which resets only liveVideoLayout.
     */
    private void handleTransChannelLianMai(boolean start) {
        Logger2.info(this, "onTransChannelLianMaiSwitch " + start);
        if (checkActivityValid() && !ICoreManagerBase.getCore(GameCategoryCore.class).isLiveStarted()) {
            if (start) {//进入接入频道连麦模式
                Logger2.info(this, "onTransChannelLianMaiStart");
                if(CoreApiManager.getInstance().getApi(BasketballApi.class).isHappyBasketballOpen()){
                    changeHappyBasketballLianMaiLayout();
                }else {
                    changeLianMaiLayout(true);
                }
                if (getTemplate() != null && getTemplate().getRoot() != null
                        && getTemplate().getRoot() instanceof MobileLiveHostComponentRoot) {
                    ((MobileLiveHostComponentRoot) getTemplate().getRoot()).toTransLiveRoomLianMaiMode();
                }
            } else {//退出接入频道连麦模式
                Logger2.info(this, "onTransRoomLianMaiStop");
                changeLianMaiLayout(false);
                if (getTemplate() != null && getTemplate().getRoot() != null
                        && getTemplate().getRoot() instanceof MobileLiveHostComponentRoot) {
                    ((MobileLiveHostComponentRoot) getTemplate().getRoot()).quitTransLiveRoomLianMaiMode();
                }
            }
        }
    }

    /**
     * Passes start to the root's switchLianMaiMode, without the activity check or any layout
     * change.
     */
    private void handleARTreasureHunt(boolean start) {
        if (getTemplate() != null && getTemplate().getRoot() != null
                && getTemplate().getRoot() instanceof MobileLiveHostComponentRoot) {
            ((MobileLiveHostComponentRoot) getTemplate().getRoot()).switchLianMaiMode(start);
        }
    }


    /**
     * 1 设置预览窗口大小
     * 2 设置预览窗口显示位置
     *
     * @param isPip true ： 画中画模式
     *              false ： 退出画中画模式
     * @param resetVisible 画中画窗口是否下移并置底显示
     */
    private void resetPreviewSizeAndPos(boolean isPip, boolean resetVisible) {
        Logger2.info(TAG7, "resetPreviewSizeAndPos : isYYConnector=", new Object[0]);
        if (isPip) {
            // Picture-in-picture is a 96×144 dp window aligned to the right. It is centered
            // vertically, or aligned to the bottom when resetVisible is true.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    DensityUtil2.dip2px(getContext(), 96),
                    DensityUtil2.dip2px(getContext(), 144));
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            if (!resetVisible) {
                //默认在右边偏中间摆放
                rlp.addRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                //置底
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            liveVideoLayout.setLayoutParams(rlp);
        } else {
            // Leaving picture-in-picture gives the preview the whole parent.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            liveVideoLayout.setLayoutParams(rlp);
        }
    }

    /**
     * 改变连麦模式下videoview的布局
     * 横屏和竖屏分开布局设置
     *
     * @param lianmai true ： 进入连麦
     *                false ： 退出连麦
     */
    private void changeLianMaiLayout(boolean lianmai) {
        if (lianmai) {
            // Reads the orientation the activity requested, not the current configuration.
            if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {

                DisplayMetrics metric = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);

                int width = metric.widthPixels;  // 屏幕宽度（像素）
                // For a 1080 px wide screen, each video is 540×810 px, since 1080*3/4 = 810, with
                // an 80 dp top margin. The multiplication runs before the integer division.
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        width / 2, width * 3 / 4);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlp.setMargins(0, DensityUtil2.dip2px(getContext(), 80), 0, 0);
                liveVideoLayout.setLayoutParams(rlp);

                // LinearLayout params mean lianmaiVideoLayout must have a LinearLayout parent.
                LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
                        width / 2, width * 3 / 4);
                lllp.setMargins(0, DensityUtil2.dip2px(getContext(), 80), 0, 0);
                lianmaiVideoLayout.setLayoutParams(lllp);
            } else {
                // Any requested orientation other than portrait, including unspecified, takes this
                // half-width, full-height layout with no margins.
                DisplayMetrics metric = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);

                int width = metric.widthPixels;  // 屏幕宽度（像素）
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        width / 2, ViewGroup.LayoutParams.MATCH_PARENT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                liveVideoLayout.setLayoutParams(rlp);

                LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
                        width / 2, ViewGroup.LayoutParams.MATCH_PARENT);
                lllp.setMargins(0, 0, 0, 0);
                lianmaiVideoLayout.setLayoutParams(lllp);
            }
        } else {
            // On exit only liveVideoLayout is restored to full size.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            liveVideoLayout.setLayoutParams(rlp);
        }
    }

    private boolean isLandscapeLive() {
        // Reads the stored flag and returns false when it has never been saved.
        return PrefUtil.instance().getBoolean("mobile_live_current_live_is_landscape", false);
    }

    /**
     * Always stores b. The preview is moved only when the value changed and the game live has
     * started, and it is always laid out as picture-in-picture.
     */
    @CoreEvent(coreClientClass = IWebViewClient.class)
    public void notifyResetVisible(boolean b) {
        Logger2.info(this, "notifyResetVisible: " + b);
        boolean isDiff = resetVisible != b;
        resetVisible = b;//更改当前状态 前后不一致时再处理，避免每次都操作下移
        if (isDiff && ICoreManagerBase.getCore(GameCategoryCore.class).isLiveStarted()) {
            //要在game模式下才更改位置尺寸
            resetPreviewSizeAndPos(true, b);
        }
    }

    /**
     * 快乐投篮 开启接入频道连麦布局
     */
    private void changeHappyBasketballLianMaiLayout() {
        Logger2.info(TAG7, "changeHappyBasketballLianMaiLayout",new Object[0]);
        // For a 1080 px wide screen, the live video is full width and 1620 px tall at the top. The
        // lianmai video is 78×115 dp, with a 90 dp top margin and a 5 dp right margin.
        int width = ScreenUtil.getScreenWidth(getContext());  // 屏幕宽度（像素）
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, width *3/2);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        liveVideoLayout.setLayoutParams(rlp);
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
                    dpToPx(78), dpToPx(115));
            lllp.setMargins(0, dpToPx(90), dpToPx(5), 0);

            lianmaiVideoLayout.setLayoutParams(lllp);

    }

    /**
     * Converts dp to pixels for the current context using DensityUtil2.
     */
    private int dpToPx(int dp) {
        return DensityUtil2.dip2px(getContext(), dp);
    }

}
