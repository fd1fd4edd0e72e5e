/*
 * Inflates the mobile live room's view structure, keeps references to its chat, video, lianmai and
 * yiqibo tip containers, and holds a map from component names to the container view ids they are
 * placed in. The map is filled in the constructor, before any view exists, and set to null in
 * onDestroy. When full screen changes, the component in live_chat_input is rebuilt, then the chat
 * messages and yiqibo tips are moved. Clicks with id channel_layout add one like for a guest and
 * send a statistics event. The public video layouts are set in onCreateView and are read by
 * subclasses.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicchanneltemplate.component.ComponentContainer;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.like.behavior.ILikeComponentBehavior;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.ui.widget.FullScreenLinkLayout;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机直播间ComponentContainer
 */
public class MobileLiveComponentContainer extends ComponentContainer implements View.OnClickListener {
    private static final String TAG = "MobileLiveComponentContainer";
    /**
     * Maps a component name key to the view id of the container it goes into. getComponentIdMap
     * returns this same map object, and after onDestroy it returns null.
     */
    private Map<String, Integer> componentIdMap;

    /**
     * Set in onCreateView, so it is null until the view is created.
     */
    private ViewGroup rootView;
    private RelativeLayout chatMessagesLayout;

    public FrameLayout liveVideoLayout;
    public FrameLayout watchVideoLayout;
    /*连麦布局，接入频道连麦时使用*/
    public FrameLayout lianmaiVideoLayout;
    /**
     * Null until onCreateView; updateYiqiboTipsLayout checks for this before changing its layout.
     */
    private View yiqiboTipsView;

    /**
     * The id map is built here, so it is available before onCreateView runs.
     */
    public MobileLiveComponentContainer() {
        initComponentIdMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing attachToRoot false leaves attaching to the fragment machinery; the returned view
        // becomes this container's view.
        rootView = (ViewGroup) inflater.inflate(R.layout.live_component_structure, container, false);

        // Root clicks go to onClick, which acts only when the clicked view's id is channel_layout.
        rootView.setOnClickListener(this);
        chatMessagesLayout = rootView.findViewById(R.id.live_chat_messages);
        liveVideoLayout = rootView.findViewById(R.id.live_video);
        lianmaiVideoLayout =rootView.findViewById(R.id.trans_liveroom_lianmai_video2);
        watchVideoLayout = rootView.findViewById(R.id.live_watch_video);
        yiqiboTipsView = rootView.findViewById(R.id.yiqibo_tips);

        //进入直播间一定时长后关闭自由模式
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fullscreen view is looked up when the runnable runs, 3000 ms after the view
                // is created, not while onCreateView is running.
                FullScreenLinkLayout layout = rootView.findViewById(R.id.fullscreen);
                layout.setCanFreedomResize(false);
            }
        }, 3000);
        return rootView;
    }

    private void initComponentIdMap() {
        // Reuses an existing map; put replaces the value for a key that is already present.
        if (componentIdMap == null) {
            componentIdMap = new HashMap<>();
        }

        componentIdMap.put("MobileLivePreview", R.id.mobile_live_preview);
        componentIdMap.put("MobileLiveVideoComponent", R.id.live_video);
        componentIdMap.put("MobileLiveAdjustCameraComponent", R.id.live_adjust_camera);
        componentIdMap.put("MobileLiveMultiMicWatchVideoComponent", R.id.live_watch_video);
        componentIdMap.put("MobileLiveChatMessageComponent", R.id.live_chat_messages);
        componentIdMap.put("MobileLiveBasicInfoComponent", R.id.fl_top_basic_info);
        componentIdMap.put("DragSmallWindowComponent", R.id.drag_sub_layout);
        componentIdMap.put("MobileLiveAnchorBasicFunctionComponent", R.id.live_chat_input);
        componentIdMap.put("LikeLampComponent", R.id.live_like);
        componentIdMap.put("MobileLiveNewGiftStream", R.id.live_gift_animation);
        componentIdMap.put("MobileLiveNobleJoinAnimation", R.id.fl_noble_join_animation);
        componentIdMap.put("EBusinessComponent", R.id.live_e_business);
        componentIdMap.put("MobileLiveMusicControllerComponent", R.id.live_music);
        componentIdMap.put("MobileLiveVideoControlComponent", R.id.layout_video_control);
        componentIdMap.put("MobileLiveCountdown", R.id.watch_mobile_count_down);
        componentIdMap.put("MobileLiveAnimationArComponent", R.id.animation_ar_container);
        componentIdMap.put("MapComponent", R.id.ar_map);
        componentIdMap.put("PlayTogetherView", R.id.play_together_component);
        componentIdMap.put("MobileLiveYiQiBoTipsComponent", R.id.yiqibo_tips);
        // Not every key is a component class name; these two are stored and looked up under the
        // strings exactly as written.
        componentIdMap.put("happy_basketball_container", R.id.happy_basketball_container);
        componentIdMap.put("basektball_bullet_screen", R.id.happy_basketball_bullet_screen);

        componentIdMap.put("MobileLiveLoading", R.id.mobile_live_loading);
        componentIdMap.put("MobileLivePluginFrameComponent", R.id.fl_plugin_frame_view);


        // Added last, so any key that getExtraComponentIds shares with the entries above replaces
        // their id.
        componentIdMap.putAll(MobileLiveComponentIds.getExtraComponentIds());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.channel_layout:// 直播间底层view，点击后，点赞组件增加一个爱心
                Logger2.info(TAG, "channel_layout clicked!", new Object[0]);
                // The like is added only while channelClicked is false; the field starts false.
                if (!channelClicked) {
                    ILikeComponentBehavior likeComponentBehavior = getTemplate().
                            getBehavior(ILikeComponentBehavior.class);

                    // A template with no like behavior yields null and the click does nothing.
                    // Only a guest gets a like and a report.
                    if (likeComponentBehavior != null && likeComponentBehavior.isGuest()) {
                        likeComponentBehavior.addLike(1L);
                        //底层view的点击点赞上报    0010
                        Property property = new Property();
                        // The current live's programId is sent under property key "0001".
                        property.putString("0001", ICoreManagerBase.getCore(IMobileLiveCore.class)
                                .getCurrentLiveInfo().programId);
                        // Sends the event for the logged-in uid with the event codes "1902" and
                        // "0010".
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                                .sendEventStatistic(LoginUtil.getUid(), "1902", "0010", property);
                    }

                }
                break;
            default:
                break;
        }
    }

    private Boolean channelClicked = false;


    @Override
    public void onResume() {
        super.onResume();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
    }

    /**
     * Passing FLAG_FULLSCREEN as both the flags and the mask changes only that window bit.
     */
    private void setFullScreen() {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void clearFullScreen() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onFullScreenChanged(boolean isFullScreen) {
        // The base handling runs first, then the chat input component is rebuilt before the
        // layouts are changed.
        super.onFullScreenChanged(isFullScreen);
        replaceChatInputComponent();
        if (isFullScreen) {
            if (chatMessagesLayout != null) {
                // Full screen: the chat list is pinned to the parent's bottom with an 8 dp margin,
                // which the dip2px helper converts to pixels.
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlp.bottomMargin = DensityUtil.dip2px(getContext(), 8);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                chatMessagesLayout.setLayoutParams(rlp);
                chatMessagesLayout.setGravity(Gravity.BOTTOM);
            }
        } else {
            if (chatMessagesLayout != null) {
                // Normal mode: the chat list sits ABOVE live_chat_input with a 12 dp margin. This
                // rule only works if both views share the same RelativeLayout parent.
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlp.bottomMargin = DensityUtil.dip2px(getContext(), 12);
                rlp.addRule(RelativeLayout.ABOVE, R.id.live_chat_input);
                chatMessagesLayout.setLayoutParams(rlp);
                chatMessagesLayout.setGravity(Gravity.BOTTOM);
            }
            // Only the non-full-screen branch touches the window flag; the full-screen branch
            // leaves it as it is.
            clearFullScreen();
        }
        // The tips are moved in both branches, after the chat layout.
        updateYiqiboTipsLayout(isFullScreen);
    }

    /**
     * 重新创建live_chat_input对应的组件
     */
    private void replaceChatInputComponent() {
        // 先remove 才会创建新的live_chat_input
        boolean isfind = false;
        // A raw cast turns the base list into List<IComponent>, so that each entry's fragment id
        // can be read.
        List<IComponent> componentList = (List<IComponent>) (List) getComponents();
        // Scans every component without stopping early; isfind is true if any fragment has the
        // live_chat_input id.
        for (IComponent component : componentList) {
            if (component.getFragment().getId() == R.id.live_chat_input) {
                isfind = true;
            }
        }
        // Nothing is created when no such component exists. Otherwise the old one is removed
        // first, so that the new one can take the same id slot, and then it is shown.
        if (isfind) {
            removeComponent(R.id.live_chat_input);
            SparseArray<Component> temparray = new SparseArray<>();
            // A fresh instance is created with argument true and registered under live_chat_input
            // through a one-entry SparseArray.
            Component component = MobileLiveAnchorBasicFunctionComponent.newInstance(true);
            temparray.put(R.id.live_chat_input, component);
            addComponents(temparray);
            component.show();
        }
    }

    /**
     * The existing params are cast to RelativeLayout params, so this needs the tips view to have a
     * RelativeLayout parent. Full screen drops the bottom alignment and uses the landscape top and
     * bottom margins. Otherwise the view is aligned to the bottom with no top margin and the
     * portrait bottom margin. setLayoutParams is called again so the change is applied.
     */
    private void updateYiqiboTipsLayout(boolean isFullScreen) {
        if (yiqiboTipsView != null) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) yiqiboTipsView.getLayoutParams();
            if (isFullScreen) {
                // Passing 0 as the anchor removes the ALIGN_PARENT_BOTTOM rule.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.topMargin = getResources()
                        .getDimensionPixelSize(R.dimen.mobile_live_yiqibo_tips_margin_top_landscape);
                layoutParams.bottomMargin = getResources()
                        .getDimensionPixelSize(R.dimen.mobile_live_yiqibo_tips_margin_bottom_landscape);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = getResources()
                        .getDimensionPixelSize(R.dimen.mobile_live_yiqibo_tips_margin_bottom_portrait);
            }
            yiqiboTipsView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map is released here; callers holding it from getComponentIdMap keep their own
        // reference.
        componentIdMap = null;
    }

    public Map<String, Integer> getComponentIdMap() {
        return componentIdMap;
    }

}
