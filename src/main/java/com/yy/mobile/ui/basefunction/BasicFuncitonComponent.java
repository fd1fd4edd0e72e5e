/*
 * Runs the basic overlay of the channel screen. It has a button that logs a statistic and
 * refreshes the sub-channel, and a leave button that forwards to MicAudienceUiCore. Landscape
 * swipes show or hide both buttons, and transformSwipeAlpha fades them in proportion to the screen
 * width cached in onCreateView and onConfigurationChanged. Channel, mic-queue, connectivity and
 * video callbacks each either re-arm hideRunnable for ten seconds or cancel it and hide the
 * recommendation card. When hideRunnable finds no video, no channel users and mic-queue mode, it
 * adds the card fragment, sets contentRecommendShown and requests data. onContentRecommendInfo
 * shows the card only while that flag is still set.
 */
package com.yy.mobile.ui.basefunction;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.audience.uicore.MicAudienceUiCore;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicfunction.behavior.IBasicFunctionBehavior;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.content.ContentRecommendComponent;
import com.yy.mobile.ui.content.LiveContentRecommendInfo;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicClient;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;
import com.yy.mobile.ui.touch.uicore.ITouchComponentClient;
import com.yy.mobile.ui.touch.uicore.ITouchCore;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channelofficialInfo.IChannelOfficialInfoCore;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.utils.IConnectivityClient;
import com.garvato.core.utils.IConnectivityCore;

import java.util.List;

public class BasicFuncitonComponent extends Component implements IBasicFunctionBehavior {
    private final static String TAG = BasicFuncitonComponent.class.getSimpleName();
    private ImageView screenButton, leaveButton;
    /**
     * Screen width in pixels, used as the divisor in transformSwipeAlpha. It stays 0 until a
     * context is available, and while it is 0 the fade does nothing.
     */
    private int screenWidth = 0;
    private View rootView;
    private View contentRecommendView;
    /**
     * Set only when hideRunnable adds the card and requests data. Every hideContentRecommend call
     * clears it, so a recommendation reply that arrives after a hide is ignored.
     */
    private boolean contentRecommendShown = false;

    public BasicFuncitonComponent() {
    }

    public static BasicFuncitonComponent newInstance() {
        return new BasicFuncitonComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching, because the fragment returns this view and the framework
        // attaches it.
        rootView = inflater.inflate(R.layout.fragment_basic_function, container, false);
        contentRecommendView = rootView.findViewById(R.id.basic_live_content_recommend_componet);
        screenButton = (ImageView) rootView.findViewById(R.id.img_show_screen_elements);
        screenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the click for the current uid before asking the core to refresh the
                // sub-channel.
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51001", "0058");
                ICoreManagerBase.getCore(IBasicFunctionCore.class).refreshSubChannel();
            }
        });
        // After 1.5 seconds the buttons follow the touch core's dismissed state, so a screen
        // already swiped clean keeps them hidden. Because of the delay, leaveButton, which is
        // assigned below, is set by the time this runs.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ICoreManagerBase.getCore(ITouchCore.class).isDimissed()) {
                    showScreenButton();
                    showLeaveButton();
                } else {
                    hideScreenButton();
                    hideLeaveButton();
                }
            }
        }, 1500);

        leaveButton = (ImageView) rootView.findViewById(R.id.img_leave_channel);
        // findViewById returns null when the id is absent, so the listener is attached only if the
        // view exists.
        if (leaveButton != null) {
            leaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ICoreManagerBase.getCore(MicAudienceUiCore.class).onLeaveChannelClick();
                }
            });
        }

        // getContext() is null when the fragment is detached; screenWidth then stays 0 and swipe
        // fading is disabled.
        if (getContext() != null) {
            screenWidth = DensityUtil.getScreenWidth(getContext());
        }

        // Sets the margin once for the channel state at creation; updateCurrentChannelInfo
        // recomputes it on each channel update.
        updateLeaveButtonMargin();

        return rootView;
    }

    /**
     * 重置关闭按钮的上边距
     */
    private void updateLeaveButtonMargin() {
        // Leaves the layout's own margin untouched when the activity is invalid, the channel core
        // is missing, or the user is not in a channel.
        if (!checkActivityValid()) {
            return;
        }
        if (ICoreManagerBase.getChannelCore() == null || ICoreManagerBase.getChannelCore().getChannelState() != ChannelState.In_Channel) {
            return;
        }

        // Acts only when the top channel has a positive topSid. The top margin becomes 9dp when
        // the official-info core has no program info for that sid, and 21dp when it has some. Any
        // exception, including a cast failure if the parent is not a RelativeLayout, is logged and
        // the margin is left as it was.
        try {
            if (ICoreManagerBase.getChannelCore().getCurrentTopChannelInfo() != null && ICoreManagerBase.getChannelCore().getCurrentTopChannelInfo()
                    .topSid > 0) {
                if (ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).getOfficialProgramInfo(ICoreManagerBase.getChannelCore().getCurrentTopChannelInfo()
                        .topSid) == null) {
                    //没有节目单时，距离CutsomView 9dp
                    if (leaveButton != null) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leaveButton.getLayoutParams();
                        params.topMargin = (int) DensityUtil.dip2px(9, getContext());
                        leaveButton.setLayoutParams(params);
                    }

                } else {
                    //有节目单时，距离CutsomView 21dp
                    if (leaveButton != null) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leaveButton.getLayoutParams();
                        params.topMargin = (int) DensityUtil.dip2px(21, getContext());
                        leaveButton.setLayoutParams(params);
                    }
                }
            }
        } catch (Throwable throwable) {
            Logger2.error(this, "[ShowProgramInfoComponent] error! throwable=" + throwable);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Restarts the ten-second check when resuming with the card not visible. Removing the
        // callback first keeps at most one copy pending.
        if (contentRecommendView != null && contentRecommendView.getVisibility() != View.VISIBLE) {
            getHandler().removeCallbacks(hideRunnable);
            getHandler().postDelayed(hideRunnable, 10 * 1000);
        }
    }


    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelInfo(ChannelInfo channelInfo) {
        // The margin depends on the top channel's program info, so it is recomputed here. In
        // mic-queue mode the check is re-armed; in any other mode it is cancelled and the card
        // hidden, notifying showMicCardLayout(true) if the card was visible. A null channelInfo
        // only updates the margin.
        updateLeaveButtonMargin();
        if (channelInfo != null) {
            //处于麦序模式时 10秒没回调混音状态或者视频有视频 引导内容推荐卡片显示
            if (channelInfo.channelMode == ChannelInfo.ChannelMode.MicQueue_Mode) {
                getHandler().removeCallbacks(hideRunnable);
                getHandler().postDelayed(hideRunnable, 10 * 1000);
            } else {
                getHandler().removeCallbacks(hideRunnable);
                hideContentRecommend(true, true);
            }
        }

    }

    @CoreEvent(coreClientClass = ITouchComponentClient.class)
    public void onSwipeLandScape(String swipeDirection) {
        // A left swipe hides both buttons and a right swipe shows them; any other direction string
        // changes nothing.
        if (swipeDirection.equals("swipe_left")) {
            hideScreenButton();
            hideLeaveButton();
        } else if (swipeDirection.equals("swipe_right")) {
            showScreenButton();
            showLeaveButton();
        }
    }

    private void showScreenButton() {
        if (screenButton != null) {
            // Resetting to full alpha undoes any partial fade left by transformSwipeAlpha.
            setViewAlpha(screenButton, 255);
            screenButton.setVisibility(View.VISIBLE);
        }
    }

    private void hideScreenButton() {
        if (screenButton != null) {
            setViewAlpha(screenButton, 0);
            screenButton.setVisibility(View.GONE);
        }
    }

    private void showLeaveButton() {
        if (leaveButton != null) {
            setViewAlpha(leaveButton, 255);
            leaveButton.setVisibility(View.VISIBLE);
        }
    }

    private void hideLeaveButton() {
        if (leaveButton != null) {
            setViewAlpha(leaveButton, 0);
            leaveButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // Re-reads the width after rotation so the alpha ratio uses the new horizontal extent;
            // failures are logged and the old width is kept.
            screenWidth = DensityUtil.getScreenWidth(getContext());
        } catch (Throwable throwable) {
            Logger2.error(TAG, "onConfigurationChanged error");
        }
    }

    /**
     * Maps a swipe distance to image alpha as alpha / screenWidth * 255. For example, 540 on a
     * 1080-pixel screen gives 0.5 * 255, truncated to 127. Results outside 0..255, such as
     * negative or wider-than-screen distances, are dropped. Both buttons must be made visible
     * first or the fade would not show.
     */
    @Override
    public void transformSwipeAlpha(float alpha) {
        if (screenWidth > 0) {
            int curAlpha = (int) ((alpha / screenWidth) * 255);
            if (screenButton != null && leaveButton != null && curAlpha >= 0 && curAlpha <= 255) {
                if (screenButton.getVisibility() != View.VISIBLE) {
                    screenButton.setVisibility(View.VISIBLE);
                }

                if (leaveButton.getVisibility() != View.VISIBLE) {
                    leaveButton.setVisibility(View.VISIBLE);
                }

                try {
                    // ImageView.setImageAlpha exists only from API 16, so older devices fall back
                    // to the int setAlpha.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        screenButton.setAlpha(curAlpha);
                        leaveButton.setAlpha(curAlpha);
                    } else {
                        screenButton.setImageAlpha(curAlpha);
                        leaveButton.setImageAlpha(curAlpha);
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "Empty Catch on transformSwipeAlpha", e);
                }
            }
        }
    }

    //进房成功后，关闭内容推荐。
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        // Hides the card without notifying clients, because showVideo is false; any pending check
        // is left scheduled.
        hideContentRecommend(false, false);
    }

    //离开频道
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        // Cancels the pending check so it cannot add the card after leaving, then hides without
        // notifying.
        getHandler().removeCallbacks(hideRunnable);
        hideContentRecommend(false, false);
    }

    //处于麦序模式时 10秒没回调混音状态或者视频有视频 引导内容推荐卡片显示
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelMicQueue(List<Long> micOnQueue, long queueSize, long expressRemainingTime, boolean rankInMicQueue) {
        // Someone on the mic queue cancels the check and hides the card, notifying
        // showMicCardLayout(true) if it was visible. A null or empty queue re-arms the ten-second
        // check.
        if (micOnQueue != null && micOnQueue.size() > 0) {
            getHandler().removeCallbacks(hideRunnable);
            hideContentRecommend(true, true);

        } else {
            getHandler().removeCallbacks(hideRunnable);
            getHandler().postDelayed(hideRunnable, 10 * 1000);
        }
    }

    //网络恢复后10秒再检查是否显示内容推荐卡片，断网时关闭内容推荐
    @CoreEvent(coreClientClass = IConnectivityClient.class)
    public void onConnectivityChange(IConnectivityCore.ConnectivityState oldState, IConnectivityCore.ConnectivityState newState) {
        // Acts only on transitions into or out of NetworkUnavailable: recovery re-arms the check
        // and loss hides the card. Changes between two available states are ignored.
        if (oldState == IConnectivityCore.ConnectivityState.NetworkUnavailable && newState != IConnectivityCore.ConnectivityState.NetworkUnavailable) {
            getHandler().removeCallbacks(hideRunnable);
            getHandler().postDelayed(hideRunnable, 10 * 1000);
        } else if (oldState != IConnectivityCore.ConnectivityState.NetworkUnavailable && newState == IConnectivityCore.ConnectivityState.NetworkUnavailable) {
            hideContentRecommend(false, false);
        }
    }

    /**
     * Despite its name, this runs the show check. It first removes its own pending copies, then
     * requires zero video streams, the in-channel state, a non-null and empty user list, and a
     * mic-queue top channel. The reply to requestContentRecommend arrives later through
     * onContentRecommendInfo.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            getHandler().removeCallbacks(hideRunnable);
            if (ICoreManagerBase.getMediaCore().getVideoStreamCount() <= 0 && ICoreManagerBase.getChannelCore().getChannelState() == ChannelState.In_Channel && ICoreManagerBase.getChannelCore().getChannelUsers() != null && ICoreManagerBase.getChannelCore().getChannelUsers().size() <= 0) {
                ChannelInfo currentTopChannelInfo = ICoreManagerBase.getChannelCore().getCurrentTopChannelInfo();
                if (currentTopChannelInfo != null && currentTopChannelInfo.channelMode == ChannelInfo.ChannelMode.MicQueue_Mode) {
                    addContentRecommendFragment();
                    contentRecommendShown = true;
                    ICoreManagerBase.getCore(IMediaVideoBasicCore.class).requestContentRecommend();
                }
            }
        }

    };


    public void setViewAlpha(ImageView view, int alpha) {
        // Alpha outside 0..255 and a null view are ignored; exceptions from the setters are logged
        // rather than thrown.
        if (view != null && alpha >= 0 && alpha <= 255) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    view.setAlpha(alpha);
                } else {
                    view.setImageAlpha(alpha);
                }
            } catch (Throwable e) {
                Logger2.exception(TAG, e);
            }
        }
    }

    //显示视频，暂停推荐卡片的逻辑
    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onMediaVideoBasicFirstHasVideo(int mediaType, long mainAnchor, long sid, long ssid, boolean hasVideoStream) {
        // First-video callback: without a video stream the check is re-armed; with one it is
        // cancelled and the card hidden silently.
        if (!hasVideoStream) {
            getHandler().removeCallbacks(hideRunnable);
            getHandler().postDelayed(hideRunnable, 10 * 1000);
        } else {
            getHandler().removeCallbacks(hideRunnable);
            hideContentRecommend(false, false);
        }
    }

    //常规流10s没有视频，推荐卡片显示
    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onVideoAutomaticallyStop() {
        getHandler().removeCallbacks(hideRunnable);
        getHandler().postDelayed(hideRunnable, 10 * 1000);
    }

    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onMediaVideoBasicStreamArrive(int streamId, int publishId) {
        getHandler().removeCallbacks(hideRunnable);
        hideContentRecommend(false, false);
    }

    // 上下麦像队列重置有视频流的计时器重置
    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onVideoChanged() {
        // Only a positive stream count cancels and hides; otherwise any pending check is left
        // running.
        if (ICoreManagerBase.getMediaCore().getVideoStreamCount() > 0) {
            getHandler().removeCallbacks(hideRunnable);
            hideContentRecommend(false, false);
        }
    }


    // 在有收到第一帧的情况下，收到需要显示loading的回调然后我们需要移除work
    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onShowMediaVideoLoading() {
        // A loading state means video is expected, so the check is cancelled and the card hidden.
        getHandler().removeCallbacks(hideRunnable);
        hideContentRecommend(false, false);
    }


    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onContentRecommendInfo(final String result, final long liveId, final List<LiveContentRecommendInfo> recommendInfos) {
        // A null or empty result is ignored with no state change, while any result other than
        // "success" hides the card.
        if (result == null || result.isEmpty()) {
            return;
        }
        if (result.equals("success") == false) {
            hideContentRecommend(false, false);
            return;
        }
        //没有互动或者视频时
        if (recommendInfos != null && ICoreManagerBase.getMediaCore().getVideoStreamCount() <= 0 && ICoreManagerBase.getChannelCore().getChannelState() == ChannelState.In_Channel && ICoreManagerBase.getChannelCore().getChannelUsers() != null && ICoreManagerBase.getChannelCore().getChannelUsers().size() <= 0) {

            // The conditions from hideRunnable are checked again, because video, users or mode may
            // have changed while the request was in flight.
            ChannelInfo channelInfo = ICoreManagerBase.getChannelCore().getCurrentTopChannelInfo();
            if (channelInfo == null || channelInfo.channelMode != ChannelInfo.ChannelMode.MicQueue_Mode) {
                return;
            }

            // Shows the card only if it is still flagged and the user has not scrolled. Clients
            // receive showMicCardLayout(false) before the card becomes visible, and then the
            // liveId and list for rendering.
            if (contentRecommendView != null && contentRecommendShown && !ICoreManagerBase.getCore(IMediaVideoBasicCore.class).isHaddScrollUserAction()) {
                ICoreManagerBase.notifyClients(IMediaVideoBasicClient.class, "showMicCardLayout", new Object[]{false});
                contentRecommendView.setVisibility(View.VISIBLE);
                ICoreManagerBase.notifyClients(IMediaVideoBasicClient.class, "showContentRecommendComponent", new Object[]{liveId, recommendInfos});
            }
        }
    }

    private void addContentRecommendFragment() {
        Fragment fragment;
        // The tag lookup means repeated checks reuse the existing fragment instead of adding a
        // second one. commitAllowingStateLoss lets the commit go through even after state is
        // saved, at the cost that the change may be lost on restore.
        if ((fragment = getChildFragmentManager().findFragmentByTag(
                "Content_Recommend_Componet_Tag")) == null) {
            FragmentTransaction trans = getChildFragmentManager()
                    .beginTransaction();
            fragment = ContentRecommendComponent.newInstance();
            trans.replace(R.id.basic_live_content_recommend_componet, fragment, "Content_Recommend_Componet_Tag");
            trans.commitAllowingStateLoss();
        }

    }

    private void hideContentRecommend(boolean showVideo, boolean showContentWid) {
        // The flag is always cleared. Clients are notified only when the card was actually visible
        // and showVideo is true, passing showContentWid as the argument.
        contentRecommendShown = false;
        if (contentRecommendView != null && contentRecommendView.getVisibility() == View.VISIBLE) {
            contentRecommendView.setVisibility(View.GONE);
            if (showVideo) {
                ICoreManagerBase.notifyClients(IMediaVideoBasicClient.class, "showMicCardLayout", new Object[]{showContentWid});
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending check so it cannot run against a destroyed view hierarchy.
        getHandler().removeCallbacks(hideRunnable);
    }
}
