/*
 * Builds the mobile live show container view and sizes its live video frame to the channel state.
 * The frame becomes an 80 by 120 dp box at the bottom right when the channel is already joined at
 * view creation or when a join event arrives; setFullVideoLayout stretches it to fill the parent
 * instead. A name-to-view-id map, filled in the constructor and cleared on destroy, tells which
 * container each named component goes into.
 */
package com.yy.mobile.ui.mshowlive.mobilelive;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.ComponentContainer;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveComponentIds;
import com.yy.mobile.ui.utils.DensityUtil2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;

import java.util.HashMap;
import java.util.Map;

public class MobileLiveMShowComponentContainer extends ComponentContainer {

    private ViewGroup containerView;
    private FrameLayout liveVideoView;
    /**
     * Maps component names to container view ids; it is null after onDestroy, so getComponentIdMap
     * returns null then.
     */
    private Map<String, Integer> componentIdMap;

    public MobileLiveMShowComponentContainer() {
        // Filled in the constructor so the map is ready before any view exists.
        registerComponentIds();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle instance) {
        containerView = (ViewGroup) inflater.inflate(R.layout.layout_mshow_live_container, container, false);
        liveVideoView = containerView.findViewById(R.id.live_video);
        // The join event may have fired before this view existed, so the current channel state is
        // checked here as well.
        if (ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelState() == ChannelState.In_Channel) {
            setSmallVideoLayout();
        }
        return containerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Landscape on resume hides the status bar; nothing here clears the flag on a return to
        // portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullscreenFlags();
        }
    }

    private void setFullscreenFlags() {
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
    }

    public void setSmallVideoLayout() {
        // These params take effect only if live_video sits in a RelativeLayout; at density 3, for
        // example, the box is about 240 by 360 px and sits about 162 px above the bottom edge.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                DensityUtil2.dip2px(getContext(), 80f),
                DensityUtil2.dip2px(getContext(), 120f));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.bottomMargin = DensityUtil2.dip2px(getContext(), 54f);
        // A zero right margin keeps the box flush against the right edge.
        layoutParams.rightMargin = DensityUtil2.dip2px(getContext(), 0f);

        liveVideoView.setLayoutParams(layoutParams);
    }

    public void setFullVideoLayout() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        liveVideoView.setLayoutParams(layoutParams);
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo info) {
        setSmallVideoLayout();
    }

    private void registerComponentIds() {
        if (componentIdMap == null) {
            componentIdMap = new HashMap<>();
        }

        // Keys are component names, such as the preview tag set by the activity, and values are
        // the ids of the container views they are placed in.
        componentIdMap.put("MobileLiveMShowPreview", R.id.mobile_live_preview);
        componentIdMap.put("MobileLiveVideoComponent", R.id.live_video);
        componentIdMap.put("MobileLiveAdjustCameraComponent", R.id.live_adjust_camera);
        componentIdMap.put("MobileLiveMultiMicWatchVideoComponent", R.id.live_watch_video);
        componentIdMap.put("MobileLiveChatMessageComponent", R.id.live_chat_messages);
        componentIdMap.put("MobileLiveBasicInfoComponent", R.id.fl_top_basic_info);
        componentIdMap.put("MobileLiveAnchorBasicFunctionComponent", R.id.live_bottom_basic_founction);
        componentIdMap.put("LikeLampComponent", R.id.live_like);
        componentIdMap.put("MobileLiveNewGiftStream", R.id.live_gift_animation);
        componentIdMap.put("MobileLiveNobleJoinAnimation", R.id.fl_noble_join_animation);
        componentIdMap.put("MobileLiveMusicControllerComponent", R.id.live_music);
        componentIdMap.put("MobileLiveVideoControlComponent", R.id.layout_video_control);
        componentIdMap.put("MobileLiveCountdown", R.id.watch_mobile_count_down);

        // Extra ids are merged last, so an extra entry whose name is already listed replaces the
        // built-in id.
        componentIdMap.putAll(MobileLiveComponentIds.getExtraComponentIds());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        componentIdMap = null;
    }

    public Map<String, Integer> getComponentIdMap() {
        return componentIdMap;
    }
}
