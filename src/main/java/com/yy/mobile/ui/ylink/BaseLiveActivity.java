/*
 * Builds a live room screen from fragment components: a video layer placed straight away in
 * onCreate, then a touch layer and a function layer added 800 ms later on the activity handler.
 * Each component is picked by string key through findComponent, where the template config can
 * disable a key or supply its own component before the locally built ones are used. The same key
 * is used as the fragment tag, so later lookups, removal and video playback control all depend on
 * those tags. Size changes of the touch layout are broadcast to IBasicComponentClient clients from
 * onCreate until onDestroy.
 */
package com.yy.mobile.ui.ylink;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.basefunction.BasicFuncitonComponent;
import com.yy.mobile.ui.basicchanneltemplate.ChannelTemplateConfig;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.basicchanneltemplate.uicore.IBasicComponentClient;
import com.yy.mobile.ui.basicfunction.behavior.IBasicFunctionBehavior;
import com.yy.mobile.ui.meidabasicvideoview.MediaBasicVideoViewFragment;
import com.yy.mobile.ui.touch.ITouchBehavior;
import com.yy.mobile.ui.touch.TouchComponent;
import com.yy.mobile.ui.widget.FullScreenLinkLayout;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseLiveActivity extends LiveBaseActivity {

    private String TAG = "BaseLiveActivity";
    private ChannelTemplateConfig channelConfig;
    /**
     * componentIds maps a string key to its container view id, and componentMap maps that view id
     * to the local component; findComponent chains the two lookups.
     */
    private Map<String, Integer> componentIds = new ArrayMap<>();
    private Map<Integer, IComponent> componentMap = new ArrayMap<>();

    protected ViewGroup contentContainer;

    protected View contentLayoutView;

    private View videoComponentView;

    private FullScreenLinkLayout touchComponentLayout;

    /**
     * Sends new width, new height, old width and old height, each taken as right minus left or
     * bottom minus top; for example, bounds 0..1080 by 0..1920 give 1080 and 1920.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                   int oldTop, int oldRight, int oldBottom) {
            ICoreManagerBase
                    .notifyClients(IBasicComponentClient.class, "onLayoutSizeChanged", right - left,
                            bottom - top, oldRight - oldLeft, oldBottom - oldTop);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.info(TAG, "zy BaseLiveActivity onCreate");
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls and before initFragments, because
        // the fragment transactions target these container ids.
        setContentView(R.layout.activity_basic_channel_template);
        touchComponentLayout = (FullScreenLinkLayout) findViewById(R.id.basic_live_touch_component);
        videoComponentView = (ViewGroup) findViewById(R.id.basic_live_video_component);
        // The config must be read before initFragments, since findComponent dereferences it
        // without a null check.
        channelConfig = TemplateSelector.getInstance().getTemplateHandler();
        setRequestedOrientation(getScreenOrientationType());
        initFragments();
        registerLayoutListener();
    }

    protected ChannelTemplateConfig getChannelConfig() {
        return channelConfig;
    }

    /**
     * Only re-reads the config; fragments already placed stay, and only later findComponent calls
     * see the new config.
     */
    protected void refreshChannelConfig() {
        channelConfig = TemplateSelector.getInstance().getTemplateHandler();
    }

    //<editor-fold  desc="===================init base template component===================">

    /**
     * 初始化视频组件id
     */
    private void initVideoComponent() {
        componentIds.put("basic_live_video_component", R.id.basic_live_video_component);
        componentMap.put(R.id.basic_live_video_component, createVideoComponent());
    }

    /**
     * 生成视频组件，子类可以重写并生成自己需要的模板组件
     *
     * @return 视频组件
     */
    protected Component createVideoComponent() {
        return MediaBasicVideoViewFragment.newInstance();
    }

    /**
     * 初始化touch组件id
     */
    private void initTouchComponents() {
        // The function key maps to the show_screen_elements container, not to a view id of the
        // same name.
        componentIds.put("basic_live_touch_component", R.id.basic_live_touch_component);
        componentIds.put("basic_basic_function_component", R.id.show_screen_elements);
        // Fresh instances on every call, so each run of the delayed task in
        // addTouchAndFunctionComponents overwrites these entries with new components.
        componentMap.put(R.id.basic_live_touch_component, TouchComponent.newInstance());
        componentMap.put(R.id.show_screen_elements, BasicFuncitonComponent.newInstance());
    }
    //</editor-fold>

    public void setContentLayoutById(int layoutResourceId) {
        Logger2.info(TAG, "zy setContentLayout by id layoutResourceId == " + layoutResourceId);
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so layout params are set by hand below; the view is kept in
        // contentLayoutView even when contentContainer is null and it is never attached.
        contentLayoutView = inflater.inflate(layoutResourceId, null);
        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayoutView.setLayoutParams(layoutParams);
        if (contentContainer != null) {
            contentContainer.addView(contentLayoutView);
        }
    }

    /**
     * contentContainer is not assigned in this class; while it is null, the view is silently
     * ignored.
     */
    public void setContentLayout(View view) {
        Logger2.info(TAG, "zy setContentLayout by view");
        if (contentContainer != null) {
            contentContainer.addView(view);
        }
    }

    public View getContentLayoutView() {
        return contentLayoutView;
    }

    /**
     * Checks in order: the disabled list wins, then the template's own component, then the local
     * one. For "basic_live_touch_component" with no template entry, componentIds gives
     * R.id.basic_live_touch_component and componentMap gives the TouchComponent. Returns null when
     * the key is disabled.
     */
    private Component findComponent(String componentId) {

        // 使用本地定义的为最终组件
        Component component = null;
        // 被过滤
        if (channelConfig.getDisabledComponentIds().contains(componentId)) {
            return component;
        }

        // 如果使用模板，先使用模板的组件
        component = (Component) channelConfig.getComponentMap().get(componentId);

        if (component == null) {
            // 使用本地的
            Integer id = componentIds.get(componentId);
            component = (Component) componentMap.get(id);
        }

        return component;
    }

    /**
     * A throwable from any step is logged and swallowed, so a failure in video setup also skips
     * scheduling the touch and function layers.
     */
    private void initFragments() {
        try {
            initVideoComponent();
            initVideoFragment();
            addTouchAndFunctionComponents();
        } catch (Throwable throwable) {
            Logger2.error(TAG, "zy initFragment() error = " + throwable);
        }
    }

    private void initVideoFragment() {
        // Relies on initVideoComponent having just filled the local maps for this key.
        Component component = findComponent("basic_live_video_component");
        Logger2.info(this, "init fragment media:" + component);
        if (component != null) {
            FragmentTransaction fragmentTx = getSupportFragmentManager().beginTransaction();
            fragmentTx.replace(R.id.basic_live_video_component, component, "basic_live_video_component");
            fragmentTx.commitAllowingStateLoss();
            // Running the transaction at once makes the fragment findable by its tag right after
            // this method returns.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    public void addTouchAndFunctionComponents() {

        // Runs 800 ms later on the activity handler, outside the try in initFragments, so errors
        // inside run are not caught there. resetVerticalTemplate schedules it again.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Must refill the local maps before the findComponent calls below so they have a
                // fallback.
                initTouchComponents();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Counts queued replacements; when both keys are disabled the count stays 0 and
                // the transaction is never committed.
                AtomicInteger flag = new AtomicInteger(0);

                Component component = findComponent("basic_live_touch_component");
                Logger2.info(this, "init fragment touch:" + component);
                // The cast requires the touch component, even one supplied by the template, to be
                // a TouchComponent.
                if (component != null) {
                    ((TouchComponent) component).setTouchClickable(true);

                    ft.replace(R.id.basic_live_touch_component, component, "basic_live_touch_component");
                    flag.incrementAndGet();
                }

                component = findComponent("basic_basic_function_component");
                Logger2.info(this, "init fragment basefunc:" + component);
                if (component != null) {
                    ft.replace(R.id.show_screen_elements, component,
                            "basic_basic_function_component");
                    flag.incrementAndGet();
                }

                if (flag.get() > 0) {
                    ft.commitAllowingStateLoss();
                    getSupportFragmentManager().executePendingTransactions();
                }
            }
        }, 800);
    }

    /**
     * Removes both the touch and the function fragments by tag, and commits only when at least one
     * was found.
     */
    public void removeTouchComponent() {
        try {
            boolean flag = false;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("basic_live_touch_component");
            if (fragment != null) {
                ft.remove(fragment);
                flag = true;
            }

            fragment = getSupportFragmentManager().findFragmentByTag("basic_basic_function_component");
            if (fragment != null) {
                ft.remove(fragment);
                flag = true;
            }

            if (flag) {
                ft.commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }
        } catch (Throwable t) {
            Logger2.error(TAG, "[removeTouchComponent] throwable=" + t);
        }
    }


    /**
     * Returns null while the activity is not valid or no fragment carries the touch tag.
     */
    public ITouchBehavior getTouchBehavior() {
        TouchComponent behavior = null;
        if (isActivityValid() && getSupportFragmentManager() != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("basic_live_touch_component");
            behavior = (TouchComponent) fragment;
        }
        return behavior;
    }

    public IBasicFunctionBehavior getBasicFunctionBehavior() {
        BasicFuncitonComponent behavior = null;
        if (isActivityValid() && getSupportFragmentManager() != null) {
            Fragment fragment =
                    getSupportFragmentManager().findFragmentByTag("basic_basic_function_component");
            behavior = (BasicFuncitonComponent) fragment;
        }
        return behavior;
    }

    private View getVideoComponentView() {
        return videoComponentView;
    }

    /**
     * The requested orientation of the room screen; rooms that rotate otherwise override it.
     */
    protected int getScreenOrientationType() {
        // Applied once in onCreate, before any fragment is added.
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * A vertical template has no touch or function layer of its own.
     */
    protected void prepareVerticalTemplate() {
        // Paired with resetVerticalTemplate, which adds both layers back after the same 800 ms
        // delay.
        removeTouchComponent();
    }

    protected void resetVerticalTemplate() {
        addTouchAndFunctionComponents();
    }

    public void registerLayoutListener() {
        if (touchComponentLayout != null) {
            touchComponentLayout.addOnLayoutChangeListener(layoutChangeListener);
        }
    }

    @Override
    protected void onDestroy() {
        // Detached before super.onDestroy so no more size notifications follow.
        if (touchComponentLayout != null) {
            touchComponentLayout.removeOnLayoutChangeListener(layoutChangeListener);
        }
        super.onDestroy();
    }

    public void setVideoPlaybackState(boolean isMute, boolean isVideoShow) {
        MediaBasicVideoViewFragment videoViewFragment = (MediaBasicVideoViewFragment) getSupportFragmentManager()
                .findFragmentByTag("basic_live_video_component");
        // Does nothing when no fragment has the video tag, for example when the template disables
        // the video key.
        if (videoViewFragment != null) {
            videoViewFragment.notifyVideoMode(isMute, isVideoShow);
        }
    }
}
