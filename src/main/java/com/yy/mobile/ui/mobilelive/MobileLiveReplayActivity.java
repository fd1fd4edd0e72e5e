/*
 * Plays back a recorded mobile-live show. It reads the replay id, anchor uid, play URL and image
 * URL from the launching intent, attaches a channel template and queries IMobileLiveCore for the
 * record list of that id. onGetLiveSetRecord then loads a blurred background, puts a
 * ReplayVideoFragment into the video container and stores the record info in
 * IMobileLiveReplayCore. If the query fails and the intent carried a play URL, it builds that list
 * from the intent instead. A SwipeDetectorView slides the channel-template container aside, and
 * the swipe callbacks toggle its touch interception and an overlay button. The template is
 * released at most once per attach, and onDestroy restores global touch, sends a viewing statistic
 * and releases the detector.
 */
package com.yy.mobile.ui.mobilelive;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.imageloader.transform.ImageTransform;
import com.yy.mobile.imageloader.transform.BlurTransform;
import com.yy.mobile.ui.LiveNavigationUtils;
import com.yy.mobile.ui.basicchanneltemplate.BackPressedListener;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.TemplateManager;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.chatemotion.uicore.LiveFilterCore;
import com.yy.mobile.ui.mobilelive.replay.ReplayVrPlugin;
import com.yy.mobile.ui.mobilelive.replay.ReplayLeaveInfo;
import com.yy.mobile.ui.plugincenter.PluginCenterManager;
import com.yy.mobile.ui.publicchat.core.IPublicChatBroadcastClient;
import com.yy.mobile.ui.touch.uicore.ITouchCore;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.TouchInterceptRelativeLayout;
import com.yy.mobile.ui.widget.swipeloadingview.SwipeDetectorView;
import com.yy.mobile.ui.widget.swipeloadingview.SwipeLoadingListener;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveReplayCore;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Acts as the listener for its own clicks, for ReplayControlFragment and ReplayVideoFragment
 * callbacks, and for SwipeDetectorView swipe events.
 */
public class MobileLiveReplayActivity extends BaseReplayActivity implements
        View.OnClickListener, ReplayControlFragment.ReplayControlListener,
        ReplayVideoFragment.ReplayCallback,SwipeLoadingListener {

    /**
     * Intent extra key for the replay type. readIntentExtras reads it with a default of 0 and
     * passes the value to IMobileLiveReplayCore.
     */
    public static final String DATA_REPLAY_TYPE = "data_replay_type";
    private Stack<WeakReference<BackPressedListener>> backPressedListeners = new Stack<WeakReference<BackPressedListener>>();
    private int replayType = 0;
    private int replayVideoType = 0;//回放的视频类型，0：默认值为普通视频，1：VR视频
    /**
     * Set by switchTemplate and queried for its ReplayVrPlugin. clearCurrentTemplate releases it,
     * and onDestroy sets it to null.
     */
    private Template currentTemplate;
    private String replayId;
    private long anchorUid;
    private String replayPlayUrl;
    private String replayImageUrl;
    /**
     * Reset to false on every readIntentExtras so a newly attached template can be released. Set
     * to true after release, so onExit, onBackPressed, the blacklist dialog and onDestroy together
     * release a template only once.
     */
    private boolean templateCleared;
    private RecycleImageView backgroundImage;
    private ImageView loadingImage;
    private RelativeLayout loadLiveStreamLayout;
    private ImageView screenElementsButton;
    /**
     * Epoch milliseconds taken in onCreate. onDestroy reports it in whole seconds, so 125400
     * becomes "125" through integer division.
     */
    private long startTime = 0;

    //侧滑框的拖动监听
    private SwipeDetectorView swipeDetector;
    /**
     * Screen orientation captured in configureSwipeThresholds to pick the landscape or portrait
     * swipe limits.
     */
    private int orientation;
    /**
     * Copied from LiveFilterCore.isGiftFiltered() when that core exists, otherwise it stays false.
     * When true, configureVrUi keeps the VR button hidden.
     */
    private boolean isVrDistortionBlackListed;
    /**
     * True only when this activity itself switched ITouchCore touch off, so onDestroy turns it
     * back on only in that case.
     */
    private boolean touchInterceptDisabled = false;

    /**
     * True while a horizontal swipe in direction 2 has moved the container aside. While it is set,
     * onTouchPublicChat ignores taps.
     */
    private boolean isSwipeDragging = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        // Removes the window background so that only the layout's gradient and blurred image show
        // behind the video.
        getWindow().setBackgroundDrawable(null);

        // Looked up before anything else because configureSwipeThresholds, run at the end of
        // onCreate, dereferences it without a null check.
        swipeDetector = (SwipeDetectorView) findViewById(R.id.swipe_loading);
        // readIntentExtras may call finish(), but the rest of onCreate still runs afterwards.
        readIntentExtras();

        loadingImage = (ImageView) findViewById(R.id.videoloading);
        loadingImage.setImageResource(com.garvato.liveapi.R.drawable.mediavideobase_progress_drawable_new);
        // Starts the loading animation only when the drawable is an AnimationDrawable that is not
        // already running. setVisible(true, true) restarts it from its first frame.
        if (loadingImage != null && loadingImage.getDrawable() != null && loadingImage.getDrawable() instanceof AnimationDrawable) {
            if (!((AnimationDrawable) loadingImage.getDrawable()).isRunning()) {
                loadingImage.getDrawable().setVisible(true, true);
                ((AnimationDrawable) loadingImage.getDrawable()).start();
            }
        }

        screenElementsButton = (ImageView) findViewById(R.id.img_show_screen_elements);
        screenElementsButton.setOnClickListener(this);

        loadLiveStreamLayout = (RelativeLayout) findViewById(R.id.rl_load_live_stream);

        // The string is concatenated only when debug logging is enabled.
        if(!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "mRlLoadLiveStreamLayout = " + loadLiveStreamLayout.toString());
        }
        // Needs loadLiveStreamLayout, assigned just above, because it sets that view's background.
        applyLoadingBackground();
        configureSwipeThresholds();
    }

    private void hidePluginCenter() {
        PluginCenterManager.getInstance().hidePluginCenter();
    }

    /**
     * Falls back to the template registered under -1 when templateId has none. It then attaches
     * the chosen template to this activity's fragment manager and remembers it for the VR plugin
     * lookups and release.
     */
    private void switchTemplate(int templateId, boolean clearBackStack) {
        hidePluginCenter();
        Template t = TemplateManager.getInstance().getTemplate(templateId);
        if (null == t) {
            t = TemplateManager.getInstance().getTemplate(-1l);
        }
        t.attachTo(getSupportFragmentManager());
        currentTemplate = t;
    }

    /**
     * The template id that readIntentExtras passes to switchTemplate.
     */
    private int defaultTemplateId = 7;

    private void applyLoadingBackground() {
        // With RADIAL_GRADIENT the first colour sits at the centre and the second at the radius,
        // so the loading layout fades from grey to near-black outward.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF555555, 0xFF1A1A1A});
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gradientDrawable.setGradientRadius(ImageOptions.getInstance().getConfig().getRadius());
        // View.setBackground exists only from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            loadLiveStreamLayout.setBackground(gradientDrawable);
        } else {
            loadLiveStreamLayout.setBackgroundDrawable(gradientDrawable);
        }
    }

    /**
     * Called from onCreate and onNewIntent. It finishes the activity unless an intent exists with
     * a non-empty replay id and an anchor uid above 0. A missing uid extra defaults to 0, so it
     * finishes.
     */
    public void readIntentExtras() {
        templateCleared = false;
        LiveFilterCore filterCore = ICoreManagerBase.getCore(LiveFilterCore.class);
        if (filterCore != null) {
            isVrDistortionBlackListed = filterCore.isGiftFiltered();
        }
        if (getIntent() != null) {
            replayId = getIntent().getStringExtra("data_replay_id");
            replayPlayUrl = getIntent().getStringExtra("data_replay_url");
            replayImageUrl = getIntent().getStringExtra("data_replay_imgurl");
            anchorUid = getIntent().getLongExtra("data_replay_uid", 0);
            replayType = getIntent().getIntExtra(DATA_REPLAY_TYPE, 0);
            replayVideoType = getIntent().getIntExtra("data_replay_isvr", 0);

            // The replay type is stored in the core; onGetLiveSetRecord reads it back when it
            // builds the leave-page info.
            ICoreManagerBase.getCore(IMobileLiveReplayCore.class).
                    setReplayType(replayType);

            Logger2.info(this, "MobileLiveReplayActivity mReplayId=" + replayId + " uid=" + anchorUid +
                    " mPlayUrl=" + replayPlayUrl + " mImgUrl=" + replayImageUrl + "" + " , mReplayType = " + replayType);

            if (replayId != null && replayId.length() > 0 && anchorUid > 0) {
                switchTemplate(defaultTemplateId, false);
                // backgroundImage is assigned only on this valid path; elsewhere it stays null and
                // the blur loads are skipped.
                backgroundImage = (RecycleImageView) findViewById(R.id.iv_background);
                //返回按钮
                findViewById(R.id.btn_leave_mobile_live_loading).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                //通过ID获得回放地址
                CoreFactory.getCore(IMobileLiveCore.class).queryLiveSetRecord(replayId);

                if (replayImageUrl != null && replayImageUrl.length() > 0 && backgroundImage != null) {
                    // Shows the intent's cover image early with a BlurTransform of radius 20.
                    // onGetLiveSetRecord loads the background again once the records arrive.
                    ImageLoader.INSTANCE.load(backgroundImage, replayImageUrl).transform(new ImageTransform[]{new BlurTransform(20f)}).start();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * setIntent must come first so that readIntentExtras reads the new extras. It then switches
     * the template and queries again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        readIntentExtras();
        super.onNewIntent(intent);
    }

    /**
     * Returns 0 when the activity is no longer valid, which makes the thresholds 0 and 100.
     */
    private int getSwipeBaseHeight() {
        return checkActivityValid() ? DensityUtil.getScreenHeight(getContext()) : 0;
    }

    /**
     * Registers this activity for swipe callbacks and makes the channel container the view that
     * the detector translates. It also turns global touch off in ITouchCore if it was on and
     * records that, so onDestroy can restore it.
     */
    public void setupSwipeTranslate() {
        if (swipeDetector == null) ;
        if (swipeDetector != null) {
            swipeDetector.setOnSwipeListener(this);
            TouchInterceptRelativeLayout channelContainer = (TouchInterceptRelativeLayout) findViewById(com.garvato.liveapi.R.id.channel_template);
            if (channelContainer != null) {
                if (ICoreManagerBase.getCore
                        (ITouchCore.class).isTouchEnabled()) {
                    touchInterceptDisabled = true;
                    ICoreManagerBase.getCore
                            (ITouchCore.class).setTouchEnabled(false);
                }
                swipeDetector.setmTranslateView(channelContainer);
            }
        }
    }

    /**
     * The minimum threshold is a tenth of the screen height and the maximum is the height plus
     * 100; a 1920 px screen gives 192 and 2020. The swipe limits depend on orientation.
     * setupSwipeTranslate runs last even when getContext() is null.
     */
    public void configureSwipeThresholds() {
        swipeDetector.setWorkingMode(2);
        swipeDetector.setMinimumLandScapeThreshold(getSwipeBaseHeight() / 10);
        swipeDetector.setMaximumLandScapeThreshold(getSwipeBaseHeight() + 100);
        if (getContext() != null) {

            int interactiveHeight = getResources().getDimensionPixelSize(R.dimen.basic_func_program_info_height);

            orientation = getContext().getResources().getConfiguration().orientation;

            if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                swipeDetector.setBottomLimitSwipeHeight(DensityUtil.getScreenHeight(getContext()));
                // Landscape allows the full screen height at the bottom and a quarter of the
                // program-info height at the top; 150 px gives 37 through integer division.
                swipeDetector.setTopLimitSwipeHeight(interactiveHeight / 4);
            } else {
                int modeNormalDecorViewHeight = DensityUtil.
                        getScreenHeight(getContext());
                // Portrait takes the expanded-interactive height off the bottom limit and uses a
                // third of the program-info height at the top, so 150 px gives 50.
                modeNormalDecorViewHeight = modeNormalDecorViewHeight - getResources().getDimensionPixelSize(R.dimen.basic_interactive_expand_height);
                swipeDetector.setBottomLimitSwipeHeight(modeNormalDecorViewHeight);
                swipeDetector.setTopLimitSwipeHeight(interactiveHeight / 3);
            }
        }
        setupSwipeTranslate();
    }

    @Override
    public void onVerticalSwipeStart(int direction) {
        // Only directions 1 and 3 clear the container's interception; other directions keep the
        // state set by onDraggingChanged.
        if (direction == 1 || direction == 3) {
            TouchInterceptRelativeLayout channelContainer = (TouchInterceptRelativeLayout) findViewById(com.garvato.liveapi.R.id.channel_template);
            if (channelContainer != null) {
                channelContainer.setInterceptTouch(false);
            }
        }
    }

    @Override
    public void onSwipeProgress(float progress, int direction) {
    }

    @Override
    public void onPostSwipe(int direction) {
    }

    @Override
    public void onSwipeFinish(int direction) {
    }

    @Override
    public void onSwipeBack(int direction) {
    }

    /**
     * Direction 0 hides the button and clears isSwipeDragging. Direction 2 sets it and shows the
     * button, so player taps are ignored while the container is away. Interception is cleared for
     * every direction, and nothing happens if the container is missing.
     */
    @Override
    public void onHorizontalSwipe(int direction) {
        TouchInterceptRelativeLayout channelContainer = (TouchInterceptRelativeLayout) findViewById(com.garvato.liveapi.R.id.channel_template);
        if (channelContainer != null) {
            channelContainer.setInterceptTouch(false);
            if (direction == 0) {
                hideScreenElements();
                isSwipeDragging = false;
            }
            if (direction == 2) {
                isSwipeDragging = true;
                showScreenElements();
            }
        }

    }

    /**
     * The container intercepts touch only while a drag is in progress.
     */
    @Override
    public void onDraggingChanged(boolean dragging) {
        TouchInterceptRelativeLayout channelContainer = (TouchInterceptRelativeLayout) findViewById(com.garvato.liveapi.R.id.channel_template);
        if (channelContainer != null) {
            channelContainer.setInterceptTouch(dragging);
        }
    }

    @Override
    public void onSwipeDistance(float distance) {
    }

    private void showScreenElements(){
        if (screenElementsButton != null) {
            screenElementsButton.setVisibility(View.VISIBLE);
        }
    }

    private void hideScreenElements() {
        if (screenElementsButton != null) {
            screenElementsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Slides the channel container back in from the right edge, with translationX going from
     * screen width to 0 over 400 ms. The detector position is set to 0 before the animation starts
     * and to -1 right after, without waiting for it to end. isSwipeDragging is cleared even when
     * the container is missing.
     */
    @CoreEvent(coreClientClass = IBasicFunctionClient.class)
    public void onShowScreenElementsView() {
        TouchInterceptRelativeLayout channelContainer = (TouchInterceptRelativeLayout) findViewById(com.garvato.liveapi.R.id.channel_template);
        if (channelContainer != null) {
            if (swipeDetector != null) {
                swipeDetector.setCurrentPosition(0);
            }

            ObjectAnimator animator = ObjectAnimator.ofFloat(channelContainer, "translationX", DensityUtil.getScreenWidth
                    (getContext()), 0);
            animator.setDuration(400);
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            channelContainer.setInterceptTouch(false);
        }
        if (swipeDetector != null) {
            swipeDetector.setCurrentPosition(-1);
        }

        isSwipeDragging = false;
    }

    /**
     * The overlay button asks IBasicFunctionCore to refresh the sub-channel and then hides itself.
     */
    @Override
    public void onClick(View v) {
        if (v == screenElementsButton) {
            ICoreManagerBase.getCore
                    (IBasicFunctionCore.class).refreshSubChannel();
            hideScreenElements();
        }
    }

    /**
     * Taps on the player take the same path as a touch on public chat.
     */
    @Override
    public void onPlayerClick() {
        onTouchPublicChat();
    }

    @Override
    public void onVrModeChanged(boolean vrMode) {
        configureVrUi(vrMode);
    }

    @Override
    public void onVrBlocked() {
        showVrBlackListDialog();
    }

    /**
     * Toggles the ReplayVrPlugin controls unless there is no template or a horizontal swipe has
     * moved the container away.
     */
    @CoreEvent(coreClientClass = IPublicChatBroadcastClient.class)
    public void onTouchPublicChat() {
        if (currentTemplate != null) {
            if (isSwipeDragging == false) {
                if (currentTemplate.getComponent(ReplayVrPlugin.class) != null) {
                    currentTemplate.getComponent(ReplayVrPlugin.class).toggleControls();
                }

                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "IPublicChatBroadcastClient:onTouchPublicChat ");
                }
            }
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onGetLiveSetRecord(int result, List<Map<String, String>> recordVideoList) {
        Logger2.info(this, "onGetLiveSetRecord result=" + result + " data=" + recordVideoList);

        // Results that arrive while the activity is in the background are dropped, and no fragment
        // is created for them.
        if (!isForeground()) {
            Logger2.info(this, "onGetLiveSetRecord isForeground = false");
            return;
        }

        // A non-zero result, a null list or an empty list all count as a failed query.
        if (result != 0 || recordVideoList == null || recordVideoList.size() <= 0) {
            // Without both a replay id and an intent play URL there is nothing to play. It opens
            // the leave page with the known fields and an empty title, then finishes.
            if (replayId == null || replayId.length() <= 0 || replayPlayUrl == null || replayPlayUrl.length() <= 0) {
                Logger2.error(this, "mReplayId or mPlayUrl == null");

                LiveNavigationUtils.toReplayLeave(getContext(), new ReplayLeaveInfo().setmReplayTypeFrom(ICoreManagerBase.getCore(IMobileLiveReplayCore.class).
                        getReplayType()).setmAnchorUid(anchorUid).
                        setmBgImgUrl(replayImageUrl).setmMobileLiveTitle("").setmPlayUrl(replayPlayUrl).setmProgamId(replayId).setmReplayVideoType(replayVideoType));
                finish();
                return;
            } else {

                try {
                    // Replaces the failed result with a one-entry list built from the intent
                    // values. The entry has no cid, sid or t_begin, so the record info below falls
                    // to the zero branch.
                    recordVideoList = new ArrayList<>();
                    Map<String, String> map = new HashMap<>();
                    map.put("live_id", replayId);
                    map.put("video_url", replayPlayUrl);
                    map.put("image_url", replayImageUrl);
                    map.put("replay_type", String.valueOf(replayType));
                    map.put("video_type", String.valueOf(replayVideoType));
                    recordVideoList.add(0, map);
                } catch (Exception e) {
                    toast("请求回放视频地址失败！", Toast.LENGTH_LONG);
                    finish();
                    return;
                }
            }
        }

        String bgImg;
        // The intent image URL takes priority over the first record's image_url.
        if (replayImageUrl != null && replayImageUrl.length() > 0) {
            bgImg = replayImageUrl;
        } else {
            bgImg = recordVideoList.get(0).get("image_url");
        }
        if (bgImg != null && bgImg.length() > 0 && backgroundImage != null) {
            ImageLoader.INSTANCE.load(backgroundImage, bgImg).transform(new ImageTransform[]{new BlurTransform(20f)}).start();
        }


        // commitAllowingStateLoss avoids the exception that commit throws after state is saved.
        // executePendingTransactions applies the replace before this method returns.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.basic_replay_video_component, ReplayVideoFragment.newInstance(recordVideoList, bgImg, replayId), "mobile_replay_video_component");
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();

        // Record info is stored only when the first entry has cid, sid and t_begin. Long.valueOf
        // throws NumberFormatException on non-numeric text, and nothing here catches it.
        if (recordVideoList.size() != 0 && recordVideoList.get(0).containsKey("cid") && (recordVideoList.get(0).containsKey("sid")) && (recordVideoList.get(0).containsKey("t_begin"))) {
            long cid = Long.valueOf(recordVideoList.get(0).get("cid"));
            long sid = Long.valueOf(recordVideoList.get(0).get("sid"));
            long t_begin = Long.valueOf(recordVideoList.get(0).get("t_begin"));
            // flow stays 0 when flowflag is absent.
            int flow = 0;
            if (recordVideoList.get(0).containsKey("flowflag")) {
                flow = Integer.valueOf(recordVideoList.get(0).get("flowflag"));
            }
            // The viewer total stays -1 unless both counts exist. With ex_viewer "120" and
            // ex_record_viewer "30" it becomes 150.
            long allTotalNum = -1;
            if (recordVideoList.get(0).containsKey("ex_viewer") && recordVideoList.get(0).containsKey("ex_record_viewer")) {
                allTotalNum = Long.valueOf(recordVideoList.get(0).get("ex_viewer")) + Long.valueOf(recordVideoList.get(0).get("ex_record_viewer"));
            }
            ICoreManagerBase.getCore(IMobileLiveReplayCore.class).
                    setReplayRecordInfo(replayId, cid, sid, t_begin, flow, allTotalNum);

            ICoreManagerBase.getCore(IMobileLiveReplayCore.class).
                    setReplayType(replayType);
        } else {
            ICoreManagerBase.getCore(IMobileLiveReplayCore.class).
                    setReplayRecordInfo(replayId, 0, 0, 0, 0, -1);

            ICoreManagerBase.getCore(IMobileLiveReplayCore.class).
                    setReplayType(replayType);


        }
    }

    @Override
    public void onExit() {
        clearCurrentTemplate();
    }

    /**
     * Releases the template only if one is attached and has not been released since the last
     * readIntentExtras.
     */
    private void clearCurrentTemplate() {
        Logger2.info(this, "clearCurrentTemplate, mCurrentTemplate is null:%b, mHasClearCurrentTemplate:%b", currentTemplate == null, templateCleared);
        if (currentTemplate != null && !templateCleared) {
            currentTemplate.release();
            templateCleared = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Gives back the global touch switch that setupSwipeTranslate turned off.
        if (touchInterceptDisabled) {
            touchInterceptDisabled = false;
            ICoreManagerBase.getCore
                    (ITouchCore.class).setTouchEnabled(true);
        }

        clearCurrentTemplate();
        // The statistic is sent only when startTime was recorded and the clock has moved past it.
        if (startTime > 0 && System.currentTimeMillis() > startTime) {

            Property property = new Property();
            property.putString("key1", replayId);
            // Start and end times are sent as whole seconds from integer division.
            property.putString("key2", "" + startTime / 1000);
            property.putString("key3", "" + System.currentTimeMillis() / 1000);
            // key4 is added only when the launching intent carried the path extra.
            if (getIntent().hasExtra("to_mobile_live_replay_path")) {
                property.putString("key4", "" + getIntent().getIntExtra("to_mobile_live_replay_path", 0));
            }
            property.putString("key5", String.valueOf(anchorUid));
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "50403", "0001", property);
        }

        currentTemplate = null;

        // Setting the detector to null makes later callbacks skip it through their null checks.
        if (swipeDetector != null) {
            swipeDetector.release();
            swipeDetector = null;
        }
    }

    /**
     * Returns true when the device reports a default rotation-vector sensor.
     */
    private boolean hasGravitySensor() {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        return sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null;
    }

    /**
     * In VR mode swiping is turned off and taps on the video container toggle the controls. The VR
     * button shows only with the sensor present and the blacklist flag off. Outside VR mode
     * swiping is turned back on, taps on the detector toggle the controls and the button is
     * hidden.
     */
    private void configureVrUi(boolean vrMode) {
        if (vrMode) {
            if (swipeDetector != null) {
                swipeDetector.setEnableSwipe(false);
            }
            View replayVideoComponent = findViewById(R.id.basic_replay_video_component);
            if (replayVideoComponent != null) {
                replayVideoComponent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTouchPublicChat();
                    }
                });
            }
            boolean supportGravitySensor = hasGravitySensor();
            boolean display = supportGravitySensor && !isVrDistortionBlackListed;
            Logger2.info(this, "configVRReplayUI, supportGravitySensor:%b, mIsVrVideoDistortionBlackList:%b", supportGravitySensor, isVrDistortionBlackListed);
            if (currentTemplate != null && currentTemplate.getComponent(ReplayVrPlugin.class) != null) {
                currentTemplate.getComponent(ReplayVrPlugin.class).setVrButtonVisible(display);
            }
        } else {
            if (swipeDetector != null) {
                swipeDetector.setEnableSwipe(true);
                swipeDetector.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTouchPublicChat();
                    }
                });
            }
            if (currentTemplate != null && currentTemplate.getComponent(ReplayVrPlugin.class) != null) {
                currentTemplate.getComponent(ReplayVrPlugin.class).setVrButtonVisible(false);
            }
        }
    }

    /**
     * The dialog opens only when no other dialog is showing. OK releases the template and
     * finishes, but only if the activity is still valid.
     */
    private void showVrBlackListDialog() {
        Logger2.info(this, "showVrReplayBlackListDialog");
        if (!getDialogLinkManager().isDialogShowing()) {
            getDialogLinkManager().showOkDialog(getString(R.string.str_vr_replay_in_black_list), false, new DialogLinkManager.OkDialogListener() {
                @Override
                public void onOk() {
                    if (checkActivityValid()) {
                        clearCurrentTemplate();
                        finish();
                    }
                }
            });
        }
    }


    /**
     * Releases the template and finishes without calling super.onBackPressed().
     */
    @Override
    public void onBackPressed() {
        clearCurrentTemplate();
        finish();
    }
}
