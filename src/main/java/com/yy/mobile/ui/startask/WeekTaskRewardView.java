/*
 * Shows the task-reward effects over a live-room layout: a strong reminder panel run through
 * TaskEffectManager, a short icon burst in the bottom-left corner, a guide bubble with a pulsing
 * circle for one of four task ids, and a pulsing glow inside the gift panel. Callers run init
 * first, then the show methods, and release at the end; init also registers the instance so the
 * @CoreEvent methods receive gift, chat, dialog, subscribe and follow events. Those events cancel
 * guides and send statistics. They also hold back or replay tips while chat input or the week-task
 * dialog is open, using the pending fields. Every entry point first checks that the activity is
 * still alive.
 */
package com.yy.mobile.ui.startask;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.ui.gift.IGiftUIListener;
import com.yy.mobile.ui.programinfo.uicore.IProgramInfoClient;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.util.DimensionUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.LoginApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.cavalier.ICavalierClient;
import com.garvato.core.channelofficialInfo.IChannelOfficialInfoCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.subscribe.ISubscribeClient;

/**
 * One instance per init/release cycle; the views it creates are added once to the root layout and
 * then reused, hidden with INVISIBLE, not removed, except the gift glow.
 */
public class WeekTaskRewardView {

    private static final String TAG = "WeekTaskRewardView";

    /**
     * Pixel sizes shared by all instances and computed lazily from dp the first time a view needs
     * them; 0 means not yet computed.
     */
    private static int iconSize;
    private static int effectSize;
    /**
     * Point in pixels where the icon burst is centred, measured from the bottom-left corner: 26 dp
     * on both axes, computed on first use in showWeekRewardTips; one pair is filled and read in
     * each orientation branch.
     */
    private static int portraitOffsetX;
    private static int portraitOffsetY;
    private static int landscapeOffsetX;
    private static int landscapeOffsetY;

    // 横竖屏的处理相关
    public static boolean giftGuidPending = false;
    /**
     * Together with giftGuidPending above, static so that the value outlives this instance;
     * showGuid sets it for task id 8, and release clears both flags.
     */
    public static boolean avatarGuidPending = false;
    private FragmentActivity activity;
    private RelativeLayout rootLayout;
    private boolean isLandscape;
    // 本周强提醒
    private TaskEffectManager rewardTipsView;
    /**
     * Icon-burst animation from showWeekRewardTips; fadeAnimator and scaleAnimator are its
     * children that carry listeners, kept so their listeners can be removed before a cancel.
     */
    private AnimatorSet weekAnimatorSet;
    private ObjectAnimator fadeAnimator;
    private ObjectAnimator scaleAnimator;
    private ImageView weekRewardIcon;
    private ImageView weekRewardEffect;
    /**
     * Mirrors the last onChatInputSwitch value; while true, strong and week tips are stored in the
     * pending fields below instead of shown.
     */
    private boolean chatInputVisible;
    /**
     * Arguments of the most recent showStrongRewardTip held back by open chat input; only the
     * latest call is kept, and onChatInputSwitch replays it and resets these to their defaults.
     */
    private String pendingTaskName = "";
    private String pendingRewardName = "";
    private int pendingStrongCount;
    private boolean pendingStrongTip;
    private boolean pendingWeekTips;
    // 引导相关
    private AnimatorSet guidAnimatorSet;
    /**
     * The final fade of the guide; its end listener hides the bubble and circle, so
     * cancelAnimations strips it on release.
     */
    private ObjectAnimator guidFadeAnimator;
    private RelativeLayout guidLayout;
    private TextView guidText;
    private ImageView guidCircle;
    /**
     * Each flag is true only while the guide for its task is the last one shown; the matching
     * event handler sends a statistic if the flag is set and the guide is still running, then
     * clears it.
     */
    public boolean subscribeGuidShown = false;  // 引导关注
    public boolean avatarGuidShown = false;  // 引导头像
    public boolean chatGuidShown = false;  // 引导聊天
    public boolean giftGuidShown = false;  // 引导礼物界面
    public boolean giftBagGuidShown = false;  // 引导背包界面
    /**
     * Set and cleared by the dialog open/close events; while true showGuid only records the task
     * id.
     */
    private boolean weekTaskDialogOpen;
    /**
     * Only one deferred guide is kept: a second showGuid while the dialog is open overwrites
     * pendingGuidTaskId.
     */
    private boolean pendingGuidAfterDialog;
    private int pendingGuidTaskId;
    // 礼物界面光效相关
    private ImageView giftEffectView;
    /**
     * True from the moment the gift glow view is created until removeGiftView takes it out of the
     * gift panel; used to skip removal when nothing was added.
     */
    private boolean giftEffectShown;

    /**
     * Passed to TaskEffectManager.showStrongEffect so that listeners learn when the strong
     * reminder finishes; skipped once the activity is finishing or destroyed.
     */
    private TaskEffectManager.EndListener endListener = new TaskEffectManager.EndListener() {
        @Override
        public void onEnd() {
            if (isActivityAlive()) {
                ICoreManagerBase.notifyClients(ICavalierClient.class, "onTaskRewardAnimationEnd");
            }
        }
    };

    /**
     * Must run before any show method: it supplies the activity and root layout that every view
     * creation and the alive check depend on.
     */
    public void init(Component component, RelativeLayout rootView) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "init");
        }
        // Registers this object so its @CoreEvent methods are called; release undoes this.
        ICoreManagerBase.addClient(this);
        this.activity = component.getActivity();
        this.rootLayout = rootView;
        // Takes the starting orientation from the current configuration; later changes arrive
        // through setLandscape.
        this.isLandscape = (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        // Creates the strong-reminder manager up front so its panel can be placed at once, even
        // before any tip is shown.
        initNewRewardTips();
        rewardTipsView.resetPanelPosition();
    }

    /**
     * All positions and travel distances are chosen from isLandscape when an effect starts, so
     * effects already showing are stopped rather than left at positions meant for the old
     * orientation.
     */
    public void setLandscape(boolean landscape) {
        this.isLandscape = landscape;
        if (isActivityAlive()) {
            resetOnOrientationChange();
        }
    }

    /**
     * Clears the static pending flags so a later instance does not act on a guide started here,
     * then stops every animation and detaches its listeners.
     */
    public void release() {
        ICoreManagerBase.removeClient(this);
        giftGuidPending = false;
        avatarGuidPending = false;
        cancelAnimations();
    }

    /**
     * Shows the strong reminder panel with a fixed title and button and a description made from
     * the two names, e.g. names "A" and "B" give the text for "A" followed by "B". The count is
     * used only to replay a held-back call; the panel text does not include it.
     */
    public void showStrongRewardTip(int strongAvailableCount, String rewardTypeName, String openBoxTypeName) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "showStrongRewardTip");
        }
        if (!isActivityAlive() || this.rootLayout == null) {
            return;
        }
        // With chat input open the call is stored, not shown; onChatInputSwitch(false) replays it
        // once no popup is showing.
        if (chatInputVisible) {
            pendingStrongTip = true;
            pendingStrongCount = strongAvailableCount;
            pendingRewardName = rewardTypeName;
            pendingTaskName = openBoxTypeName;
            return;
        }
        // A reminder already playing wins: the new one is dropped, not queued.
        if (rewardTipsView != null && rewardTipsView.isPlaying()) {
            return;
        }
        // Creates the manager only if release or a first call left it missing; the animation must
        // start before the panel text is set.
        initNewRewardTips();
        startRewardTipsAnimation();
        String title = "任务玩法，钜惠来袭";
        String desc = "你完成了" + openBoxTypeName + rewardTypeName;
        String buttonText = "猛戳领奖";
        rewardTipsView.updatePanelInfo(title, desc, buttonText);
    }

    /**
     * Stops whichever of the strong reminder and the icon burst is running and sends one statistic
     * event per effect stopped; running neither does nothing.
     */
    public void clickMoreButtonPlayAnimation() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "clickMoreButtonPlayAnimation");
        }
        if (!isActivityAlive() || this.rootLayout == null) {
            return;
        }
        if (rewardTipsView != null && rewardTipsView.isPlaying()) {
            rewardTipsView.stopEffects();
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),
                    "51028", "0003");
        }
        // The burst views are hidden by hand because cancelling the set may leave them visible
        // before the fade has run.
        if (weekAnimatorSet != null && weekAnimatorSet.isRunning()) {
            weekAnimatorSet.cancel();
            if (weekRewardIcon != null) {
                weekRewardIcon.setVisibility(View.INVISIBLE);
            }
            if (weekRewardEffect != null) {
                weekRewardEffect.setVisibility(View.INVISIBLE);
            }
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),
                    "51028", "0004");
        }
    }

    /**
     * Plays the icon burst in the bottom-left corner: the icon grows, springs back while sliding
     * up and right, lingers, then fades out and notifies onTaskRewardAnimationEnd. Held back while
     * chat input is open and skipped while a strong reminder plays.
     */
    public void showWeekRewardTips() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "showWeekRewardTips");
        }
        if (!isActivityAlive() || this.rootLayout == null) {
            return;
        }
        // Only a flag is stored; strong tips take priority when both are pending.
        if (chatInputVisible) {
            pendingWeekTips = true;
            return;
        }
        if (rewardTipsView != null && rewardTipsView.isPlaying()) {
            return;
        }
        // Removing the fade listener first means cancelling the old run cannot send an end
        // notification for a burst that is about to restart.
        if (weekAnimatorSet != null && weekAnimatorSet.isRunning()) {
            if (fadeAnimator != null) {
                fadeAnimator.removeAllListeners();
            }
            weekAnimatorSet.cancel();
        }
        // Creates the two views on first use; after that they are reused, so layout params below
        // are mutated rather than replaced.
        initWeekRewardTips();
        weekRewardEffect.setVisibility(View.VISIBLE);
        weekRewardIcon.setVisibility(View.VISIBLE);
        // Each orientation branch reads and writes its own offset pair; both pairs are 26 dp, so
        // the point is the same in either orientation.
        if (isLandscape) {
            if (portraitOffsetX == 0 || portraitOffsetY == 0) {
                portraitOffsetX = com.yy.mobile.ui.utils.DensityUtil.dip2px(AppConfig.getInstance().getAppContext(), 26);
                portraitOffsetY = portraitOffsetX;
            }
        } else {
            if (landscapeOffsetX == 0 || landscapeOffsetY == 0) {
                landscapeOffsetX = com.yy.mobile.ui.utils.DensityUtil.dip2px(AppConfig.getInstance().getAppContext(), 26);
                landscapeOffsetY = landscapeOffsetX;
            }
        }
        // Margins are the centre point minus half the view size, so both views share one centre.
        // Example at density 2: offset 52 px, icon 36 px gives margins 52 − 18 = 34; effect 160 px
        // gives 52 − 80 = −28, a negative margin that lets the glow spill past the corner.
        if (weekRewardIcon.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) weekRewardIcon.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            if (isLandscape) {
                layoutParams.bottomMargin = portraitOffsetY - iconSize / 2;
                layoutParams.leftMargin = portraitOffsetX - iconSize / 2;
            } else {
                layoutParams.bottomMargin = landscapeOffsetY - iconSize / 2;
                layoutParams.leftMargin = landscapeOffsetX - iconSize / 2;
            }
            weekRewardIcon.requestLayout();
        }

        if (weekRewardEffect.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) weekRewardEffect.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            if (isLandscape) {
                layoutParams.bottomMargin = portraitOffsetY - effectSize / 2;
                layoutParams.leftMargin = portraitOffsetX - effectSize / 2;
            } else {
                layoutParams.bottomMargin = landscapeOffsetY - effectSize / 2;
                layoutParams.leftMargin = landscapeOffsetX - effectSize / 2;
            }
            weekRewardEffect.requestLayout();
        }


        // The fade-in has no explicit duration, so it uses the ObjectAnimator default; the scale
        // pairs run 200 ms each.
        ObjectAnimator alphaAnimator01 = ObjectAnimator.ofFloat(weekRewardIcon, "alpha", 0.0f, 1.0f);
        ObjectAnimator scaleAnimator01 = ObjectAnimator.ofFloat(weekRewardIcon, "scaleX", 1.0f, 2.5f);
        scaleAnimator01.setDuration(200);
        ObjectAnimator scaleAnimator02 = ObjectAnimator.ofFloat(weekRewardIcon, "scaleY", 1.0f, 2.5f);
        scaleAnimator02.setDuration(200);
        ObjectAnimator scaleAnimator03 = ObjectAnimator.ofFloat(weekRewardIcon, "scaleX", 2.5f, 1.0f);
        scaleAnimator03.setDuration(200);
        ObjectAnimator scaleAnimator04 = ObjectAnimator.ofFloat(weekRewardIcon, "scaleY", 2.5f, 1.0f);
        scaleAnimator04.setDuration(200);
        // Slide distance is three quarters of the icon size, e.g. 36 px gives 27 px right and 27
        // px up; integer arithmetic truncates.
        ObjectAnimator slideXAnimator = ObjectAnimator.ofFloat(weekRewardIcon, "translationX", 0, iconSize * 3 / 4);
        slideXAnimator.setDuration(200);
        ObjectAnimator slideYAnimator = ObjectAnimator.ofFloat(weekRewardIcon, "translationY", 0, -iconSize * 3 / 4);
        slideYAnimator.setDuration(200);

        // The glow grows from 0.2 to 1.1 over 700 ms and is hidden when its Y scale ends, so it
        // shows only during the first part of the burst.
        ObjectAnimator effectAnimator01 = ObjectAnimator.ofFloat(weekRewardEffect, "scaleX", 0.2f, 1.1f);
        effectAnimator01.setDuration(700);
        scaleAnimator = ObjectAnimator.ofFloat(weekRewardEffect, "scaleY", 0.2f, 1.1f);
        scaleAnimator.setDuration(700);
        // Only scaleAnimator carries the listener; its X twin runs for the same time, so hiding on
        // one end is enough.
        scaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isActivityAlive() && weekRewardEffect != null) {
                    weekRewardEffect.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Fade-out of the icon; its end hides both views and reports the burst as finished to
        // ICavalierClient listeners.
        fadeAnimator = ObjectAnimator.ofFloat(weekRewardIcon, "alpha", 1.0f, 0.0f);
        fadeAnimator.setDuration(600);
        fadeAnimator.setStartDelay(100);
        // Checks that the activity is alive and the views exist, so a late callback after release
        // or teardown changes nothing.
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isActivityAlive() && weekRewardIcon != null && weekRewardEffect != null) {
                    weekRewardIcon.setVisibility(View.INVISIBLE);
                    weekRewardEffect.setVisibility(View.INVISIBLE);
                    ICoreManagerBase.notifyClients(ICavalierClient.class, "onTaskRewardAnimationEnd");
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Timeline from start: grow 0–200 ms; spring-back and slide 200–400 ms, gated on the grow
        // and on a 200 ms delay animator; fade gated on the slide and on a 5000 ms delay animator,
        // so with its own 100 ms start delay it runs about 5100–5700 ms.
        weekAnimatorSet = new AnimatorSet();
        weekAnimatorSet.play(alphaAnimator01).with(effectAnimator01).with(scaleAnimator).with(scaleAnimator02).with(scaleAnimator01);
        // Builder.after(long) adds a separate delay animator that starts with the set, so the 200
        // ms counts from the start of the set, not from the end of scaleAnimator01.
        weekAnimatorSet.play(scaleAnimator03).with(scaleAnimator04).with(slideXAnimator).with(slideYAnimator).after(scaleAnimator01).after(200);
        // Same rule: the 5000 ms is measured from the start of the set, which gives the icon a
        // hold of roughly 4.6 s after the slide ends.
        weekAnimatorSet.play(fadeAnimator).after(slideYAnimator).after(5000);
        weekAnimatorSet.start();
    }

    /**
     * Shows the guide bubble and pulsing circle for one task id (4, 8, 16 or 32), positioned for
     * the current orientation, and sends one statistic event for the id shown. Other ids still
     * show the bubble with the gift text but set no flag and send nothing.
     */
    public void showGuid(int taskID) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "showGuid  taskId: %d", taskID); // taskID:4(关注) 8(头像) 16(聊天) 32(礼物)
        }
        if (!isActivityAlive() || this.rootLayout == null) {
            return;
        }
        // While the week-task dialog is open only the id is stored; onWeekTaskDialogClose calls
        // back into this method.
        if (weekTaskDialogOpen) {
            pendingGuidAfterDialog = true;
            pendingGuidTaskId = taskID;
            return;
        }
        // Marks follow-up effects: gift id 32 lets the next gift-panel event start the glow;
        // avatar id 8 sets a static flag read outside this method.
        if (taskID == 8) {
            avatarGuidPending = true;
        } else if (taskID == 32) {
            giftGuidPending = true;
        }

        // Stops a guide already running so only one bubble shows; the three views are shared by
        // all task ids.
        cancelGuidAnimation();
        initGuidView();

        setGuidText(taskID);
        setCircleLayout(taskID);
        setGuidLayout(taskID);

        guidLayout.setVisibility(View.VISIBLE);
        guidCircle.setVisibility(View.VISIBLE);

        // Bubble fades in over 600 ms and fades out over 200 ms starting at 5000 ms from the set's
        // start, so it is gone at about 5200 ms.
        ObjectAnimator alphaAnimator01 = ObjectAnimator.ofFloat(guidLayout, "alpha", 0.0f, 1.0f);
        alphaAnimator01.setDuration(600);
        guidFadeAnimator = ObjectAnimator.ofFloat(guidLayout, "alpha", 1.0f, 0.0f);
        guidFadeAnimator.setDuration(200);
        // The fade's end hides both views; it does not fire when the set is cancelled before the
        // fade starts, which is why cancelGuidAnimation hides them too.
        guidFadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isActivityAlive() && guidLayout != null && guidCircle != null) {
                    guidCircle.setVisibility(View.INVISIBLE);
                    guidLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Each pulse lasts 800 ms and repeatCount 4 gives 5 runs, so the circle pulses for 4000 ms
        // and finishes before the bubble fades.
        ObjectAnimator effectAnimator01 = ObjectAnimator.ofFloat(guidCircle, "scaleX", 0.2f, 1.1f);
        effectAnimator01.setDuration(800);
        effectAnimator01.setRepeatCount(4);
        ObjectAnimator effectAnimator02 = ObjectAnimator.ofFloat(guidCircle, "scaleY", 0.2f, 1.1f);
        effectAnimator02.setDuration(800);
        effectAnimator02.setRepeatCount(4);
        ObjectAnimator alphaAnimator02 = ObjectAnimator.ofFloat(guidCircle, "alpha", 1.0f, 0.0f);
        alphaAnimator02.setDuration(800);
        alphaAnimator02.setRepeatCount(4);

        // A fresh set each call; the old one was cancelled above, and cancelAnimations only
        // handles the latest set.
        guidAnimatorSet = new AnimatorSet();

        guidAnimatorSet.play(alphaAnimator01);
        guidAnimatorSet.play(effectAnimator01).with(effectAnimator02).with(alphaAnimator02);
        // The fade starts after the 600 ms fade-in and after the 5000 ms delay animator, so the
        // delay decides when it starts.
        guidAnimatorSet.play(guidFadeAnimator).after(alphaAnimator01).after(5000);

        guidAnimatorSet.start();

        // All four task flags are reset so that only the guide now showing reports its completion;
        // giftBagGuidShown is left alone because it tracks the gift glow instead.
        subscribeGuidShown = false;
        avatarGuidShown = false;
        chatGuidShown = false;
        giftGuidShown = false;

        if (taskID == 4) {  // 关注主播引导hido打点
            subscribeGuidShown = true;
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),
                    "51028", "0010");
        } else if (taskID == 8) {  // 主播头像引导hido打点
            avatarGuidShown = true;
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),
                    "51028", "0012");
        } else if (taskID == 16) {  // 聊天引导hido打点
            chatGuidShown = true;
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),
                    "51028", "0016");
        } else if (taskID == 32) {  // 送礼物引导hido打点
            giftGuidShown = true;
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),
                    "51028", "0018");
        }
    }

    /**
     * Reuses the strong reminder panel to show a reward count with a fixed message and button.
     * Unlike showStrongRewardTip it neither waits for chat input nor skips an effect already
     * playing.
     */
    public void showNewDevicesGuid(int count) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "showNewDevicesGuid  count: " + count);
        }
        if (!isActivityAlive() || this.rootLayout == null) {
            return;
        }
        // The manager is created if needed and the animation is started before the panel text, the
        // same order as showStrongRewardTip.
        initNewRewardTips();
        startRewardTipsAnimation();

        // The count fills the %d of the title, e.g. 5 gives a title with "5" in it.
        String title = String.format("你有%d碎钻奖励，", count);
        String content = "快来领取吧！";
        String buttonText = "去领奖";
        rewardTipsView.updatePanelInfo(title, content, buttonText);
    }

    /**
     * False when the manager was never created, so callers need no null check.
     */
    public boolean isRewardTipsShowing() {
        if (rewardTipsView == null) {
            return false;
        }
        return rewardTipsView.isPlaying();
    }

    // ----------------------------------------------------------------------- event

    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onGiftUIShow() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "onGiftUIShow");
        }
        if (!isActivityAlive()) {
            return;
        }
        // Handles the gift panel opening: a pending gift guide turns into the glow inside the
        // panel, a running gift guide counts as followed and is reported, then any guide is
        // stopped. onGiftUICreated does the same work, and the pending flag is cleared first so
        // the glow starts only once.
        if (giftGuidPending) {
            giftGuidPending = false;
            initGiftView();
        }
        if (giftGuidShown && guidAnimatorSet != null && guidAnimatorSet.isRunning()) {
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),
                    "51028", "0019");
        }
        giftGuidShown = false;
        cancelGuidAnimation();
    }

    /**
     * Same steps as onGiftUIShow; the created view argument is not used, and the panel is found by
     * id under the root layout instead.
     */
    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onGiftUICreated(View giftOpenGiftView) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "onGiftUICreated");
        }
        if (!isActivityAlive()) {
            return;
        }
        if (giftGuidPending) {
            giftGuidPending = false;
            initGiftView();
        }
        if (giftGuidShown && guidAnimatorSet != null && guidAnimatorSet.isRunning()) {
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),
                    "51028", "0019");
        }
        giftGuidShown = false;
        cancelGuidAnimation();
    }

    /**
     * Takes the glow out of the gift panel if it is still there; the flag check avoids touching
     * the panel when nothing was added.
     */
    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onGiftUIHide() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "onGiftUIHide");
        }
        if (isActivityAlive()) {
            if (giftEffectShown) {
                removeGiftView();
            }
        }
    }

    /**
     * Chat input opening stops the guide and the icon burst; closing replays at most one held-back
     * tip, but only when no popup is showing, otherwise the pending values stay for a later
     * switch.
     */
    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onChatInputSwitch(boolean show) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "onChatInputSwitch");
        }
        if (!isActivityAlive()) {
            return;
        }
        // Only opening counts as using the chat guide; the statistic is sent just when the chat
        // guide was the one still running.
        if (show) {
            if (chatGuidShown && guidAnimatorSet != null && guidAnimatorSet.isRunning()) {
                // 引导hido打点，聊天点击
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),
                        "51028", "0017");
            }
            chatGuidShown = false;
            cancelGuidAnimation();

            // The burst is cut short and the end notification is sent here directly, since the
            // cancelled set will not reach its fade listener.
            if (weekAnimatorSet != null && weekAnimatorSet.isRunning()) {
                weekAnimatorSet.cancel();
                if (weekRewardIcon != null) {
                    weekRewardIcon.setVisibility(View.INVISIBLE);
                }
                if (weekRewardEffect != null) {
                    weekRewardEffect.setVisibility(View.INVISIBLE);
                }
                ICoreManagerBase.notifyClients(ICavalierClient.class, "onTaskRewardAnimationEnd");
            }
        }
        // Recorded before the replay below so the replayed call sees chat input closed and does
        // not store itself again.
        chatInputVisible = show;
        // A pending strong tip suppresses a pending week tip, and both are cleared either way, so
        // the week tip is dropped in that case.
        if (!show && !UiUtils.isPopupShowing()) {
            if (pendingStrongTip) {
                showStrongRewardTip(pendingStrongCount, pendingRewardName, pendingTaskName);
            } else if (pendingWeekTips) {
                showWeekRewardTips();
            }
            pendingStrongTip = false;
            pendingStrongCount = 0;
            pendingTaskName = "";
            pendingRewardName = "";
            pendingWeekTips = false;
        }
    }

    /**
     * The argument is ignored: any tab-selection event while the glow exists sends the statistic
     * once and clears the flag.
     */
    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onGiftBagTabSelected(boolean show) {
        if (giftBagGuidShown && giftEffectView != null) {
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),
                    "51028", "0021");
        }
        giftBagGuidShown = false;
    }

    /**
     * Opens the window in which showGuid only records its task id.
     */
    @CoreEvent(coreClientClass = ICavalierClient.class)
    public void onWeekTaskDialogOpen() {
        weekTaskDialogOpen = true;
    }

    /**
     * The flag is cleared before showGuid runs so the stored guide is shown rather than stored
     * again; the stored id is reset afterwards.
     */
    @CoreEvent(coreClientClass = ICavalierClient.class)
    public void onWeekTaskDialogClose() {
        weekTaskDialogOpen = false;
        if (pendingGuidAfterDialog) {
            showGuid(pendingGuidTaskId);
            pendingGuidTaskId = 0;
            pendingGuidAfterDialog = false;
        }
    }

    /**
     * Any subscribe result, whatever its success or uid, ends the follow guide; the statistic is
     * sent only if that guide was still running.
     */
    @CoreEvent(coreClientClass = ISubscribeClient.class)
    public void onSubscribeResult(long uid, boolean success, String msg) {
        if (isActivityAlive()) {
            if (subscribeGuidShown && guidAnimatorSet != null && guidAnimatorSet.isRunning()) {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),
                        "51028", "0011");
            }
            subscribeGuidShown = false;
            cancelGuidAnimation();
        }
    }

    /**
     * Same pattern for the avatar guide: any follow result ends it, and only a running avatar
     * guide is reported.
     */
    @CoreEvent(coreClientClass = IProgramInfoClient.class)
    public void onFollowResult(long uid, String nick, boolean follow, boolean isSuccess) {
        if (isActivityAlive()) {
            if (avatarGuidShown && guidAnimatorSet != null && guidAnimatorSet.isRunning()) {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),
                        "51028", "0013");
            }
            avatarGuidShown = false;
            cancelGuidAnimation();
        }
    }

    // ----------------------------------------------------------------------- private api

    private void initNewRewardTips() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "initNewRewardTips");
        }
        // Created once and kept across tips; cancelAnimations calls release on it but keeps the
        // reference.
        if (rewardTipsView == null) {
            // The panel's button opens the slide functions for a logged-in user; otherwise it
            // shows the login dialog when a LoginApi is registered, and does nothing when none is.
            rewardTipsView = new TaskEffectManager(activity, rootLayout, true, new TaskEffectManager.ShowListener() {
                @Override
                public void onButtonClick() {
                    if (LoginUtil.isLogined()) {
                        ICoreManagerBase.getCore(IBasicFunctionCore.class).showSlideFunctions();
                    } else {
                        LoginApi loginApi = CoreApiManager.getInstance().getApi(LoginApi.class);
                        if (loginApi != null) {
                            CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(activity, "请先登录");
                        }
                    }
                }
            });
        }
    }

    private void initWeekRewardTips() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "initWeekRewardTips");
        }
        // Icon and glow are created on first use and never removed, so later bursts only change
        // their params and visibility.
        if (weekRewardIcon == null) {
            weekRewardIcon = new ImageView(activity);
            weekRewardIcon.setImageResource(R.drawable.task_qiangtips_icon_s);
            // 18 dp icon, stored in a static so every later instance reuses the pixel value.
            if (iconSize == 0) {
                iconSize = com.yy.mobile.ui.utils.DensityUtil.dip2px(AppConfig.getInstance().getAppContext(), 18);
            }
            // Inserting at the gift panel's index puts the view before it in child order, so the
            // panel draws over the burst; without a panel the view goes last.
            if (rootLayout.findViewById(R.id.trl_gift_panel) != null) {
                rootLayout.addView(weekRewardIcon, rootLayout.indexOfChild(rootLayout.findViewById(R.id.trl_gift_panel)), new RelativeLayout.LayoutParams(iconSize, iconSize));
            } else {
                rootLayout.addView(weekRewardIcon, new RelativeLayout.LayoutParams(iconSize, iconSize));
            }
        }

        // 80 dp glow, added the same way; effectSize is shared with the guide circle and the gift
        // glow.
        if (weekRewardEffect == null) {
            weekRewardEffect = new ImageView(activity);
            weekRewardEffect.setImageResource(R.drawable.task_effect_click);
            if (effectSize == 0) {
                effectSize = com.yy.mobile.ui.utils.DensityUtil.dip2px(AppConfig.getInstance().getAppContext(), 80);
            }
            if (rootLayout.findViewById(R.id.trl_gift_panel) != null) {
                rootLayout.addView(weekRewardEffect, rootLayout.indexOfChild(rootLayout.findViewById(R.id.trl_gift_panel)), new RelativeLayout.LayoutParams(effectSize, effectSize));
            } else {
                rootLayout.addView(weekRewardEffect, new RelativeLayout.LayoutParams(effectSize, effectSize));
            }
        }
    }

    /**
     * Builds the guide bubble once: a rounded background holding a 45 dp icon on the left and the
     * text to its right, plus a separate circle view; later calls return early and reuse them.
     */
    private void initGuidView() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "initGuidView");
        }
        // All three must exist; if any is missing, the whole set is rebuilt and added again.
        if (guidLayout != null && guidText != null && guidCircle != null) {
            return;
        }

        // Horizontal padding is 20 dp per side, twice the 10 dp unit; vertical padding is zero.
        guidLayout = new RelativeLayout(activity);
        int padding = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 10);
        guidLayout.setPadding(padding * 2, 0, padding * 2, 0);
        guidLayout.setBackgroundResource(R.drawable.task_effect_bg);

        ImageView guidIcon = new ImageView(activity);
        guidIcon.setImageResource(R.drawable.task_qiangtips_icon_l);
        // The icon is vertically centred in the bubble; its 45 dp width also sets where the text
        // begins.
        RelativeLayout.LayoutParams params01 = new RelativeLayout.LayoutParams(com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 45), com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 45));
        params01.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        guidLayout.addView(guidIcon, params01);

        guidText = new TextView(activity);
        RelativeLayout.LayoutParams params02 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params02.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // Text starts 10 dp after the 45 dp icon and leaves 20 dp on its right.
        params02.leftMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 45) + padding;
        params02.rightMargin = padding * 2;
        guidLayout.addView(guidText, params02);

        guidCircle = new ImageView(activity);
        // CENTER_CROP fills the square circle view with the shared glow image.
        guidCircle.setScaleType(ImageView.ScaleType.CENTER_CROP);
        guidCircle.setImageResource(R.drawable.task_effect_click);
        if (effectSize == 0) {
            effectSize = com.yy.mobile.ui.utils.DensityUtil.dip2px(AppConfig.getInstance().getAppContext(), 80);
        }

        // RelativeLayout params are passed explicitly so setGuidLayout's instanceof check succeeds
        // and its rules apply.
        rootLayout.addView(guidLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The width/height overload creates params with RelativeLayout's
        // generateDefaultLayoutParams, which returns RelativeLayout params, so setCircleLayout's
        // cast works too.
        rootLayout.addView(guidCircle, effectSize, effectSize);
    }

    /**
     * Starts the glow inside the gift panel, creating its view on first use, pulses it 5 times at
     * 800 ms and removes it when the alpha pulse ends. Does nothing if the panel is not found
     * under the root.
     */
    private void initGiftView() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "initGiftView");
        }
        if (rootLayout == null || rootLayout.findViewById(R.id.trl_gift_panel) == null) {
            Logger2.info(this, "rootView or giftRootView is null");
            return;
        }
        // The view is reused while it exists; a second call during a pulse starts another set of
        // animators on the same view.
        if (giftEffectView == null) {
            giftEffectShown = true;
            giftEffectView = new ImageView(activity);
            giftEffectView.setImageResource(R.drawable.task_effect_click);
            if (effectSize == 0) {
                effectSize = com.yy.mobile.ui.utils.DensityUtil.dip2px(AppConfig.getInstance().getAppContext(), 80);
            }
            RelativeLayout giftRootView = (RelativeLayout) rootLayout.findViewById(R.id.trl_gift_panel);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(effectSize, effectSize);
            // Landscape anchors the glow 142 dp from the panel's right edge; portrait uses 50 dp
            // from its left.
            if (isLandscape) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                params.rightMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 142);
            } else {
                params.leftMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 50);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // A negative bottom margin of 18 dp pushes the glow partly below the panel's bottom
            // edge.
            params.bottomMargin = -com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 18);

            giftRootView.addView(giftEffectView, params);
        }

        // Scale and fade repeat together: 800 ms each, repeatCount 4 gives 5 runs, 4000 ms in all.
        ObjectAnimator animator01 = ObjectAnimator.ofFloat(giftEffectView, "scaleX", 0.2f, 1.1f);
        animator01.setDuration(800);
        animator01.setRepeatCount(4);
        ObjectAnimator animator02 = ObjectAnimator.ofFloat(giftEffectView, "scaleY", 0.2f, 1.1f);
        animator02.setDuration(800);
        animator02.setRepeatCount(4);
        ObjectAnimator animator03 = ObjectAnimator.ofFloat(giftEffectView, "alpha", 1.0f, 0.0f);
        animator03.setDuration(800);
        animator03.setRepeatCount(4);
        // The alpha animator's end takes the view out of the gift panel, so the glow needs no
        // separate hide step.
        animator03.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeGiftView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator01).with(animator02).with(animator03);
        animatorSet.start();

        // Marks the glow as live so the next gift-bag tab event can report it, and sends the
        // statistic for the glow being shown.
        giftBagGuidShown = true;
        ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),
                "51028", "0020");
    }

    /**
     * Removes the glow from the gift panel and drops the reference so initGiftView builds a new
     * one next time; if the panel is not a RelativeLayout nothing changes and giftEffectShown
     * stays true.
     */
    private void removeGiftView() {
        if (isActivityAlive() && rootLayout != null) {
            // The panel is looked up by id at each call, not cached, so a recreated panel is still
            // found.
            if (rootLayout.findViewById(R.id.trl_gift_panel) instanceof RelativeLayout) {
                giftEffectShown = false;
                ((RelativeLayout) rootLayout.findViewById(R.id.trl_gift_panel)).removeView(giftEffectView);
                giftEffectView = null;
            }
        }
    }

    /**
     * Builds two lines: a fixed headline in 11 sp yellow, then the task's line in 14 sp dark grey.
     * Any id other than 8, 4 or 16 gets the gift line.
     */
    private void setGuidText(int taskID) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "setGuidText  taskId: " + taskID);
        }
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the first colour and size from spreading onto the text
        // appended below.
        SpannableStringBuilder builder = new SpannableStringBuilder("新手任务 钜惠来袭");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#fac200"));
        builder.setSpan(colorSpan, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan sizeSpan01 = new AbsoluteSizeSpan(11, true);
        builder.setSpan(sizeSpan01, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Start of the task line, including its leading newline, so the second spans cover only
        // what is appended.
        int index02 = builder.length();
        if (taskID == 8) {
            builder.append("\n点头像给TA打卡，帮TA成长！");
        } else if (taskID == 4) {
            builder.append("\n点关注，得到TA开播的通知");
        } else if (taskID == 16) {
            builder.append("\n来陪主播聊聊天吧！");
        } else {
            builder.append("\n支持TA,就给TA送礼物吧！");
        }

        ForegroundColorSpan colorSpan02 = new ForegroundColorSpan(Color.parseColor("#333333"));
        builder.setSpan(colorSpan02, index02, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan sizeSpan02 = new AbsoluteSizeSpan(14, true);
        builder.setSpan(sizeSpan02, index02, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        guidText.setText(builder);
    }

    /**
     * Positions the pulsing circle over the control each task points at. The params object is
     * reused across calls, so rules not wanted are set to 0 to clear those left by an earlier
     * task; ids outside the four leave the params unchanged.
     */
    private void setCircleLayout(int taskID) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "setCircleLayout  taskId : %d" + taskID);
        }
        if (guidCircle.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params01 = (RelativeLayout.LayoutParams) guidCircle.getLayoutParams();

            // Only follow and avatar sit in an area whose height depends on whether the current
            // channel has official program info, so only those two ids make the core lookup.
            boolean isOfficial = false;     // 仅关注或头像任务需要判断官方信息
            if (taskID == 4 || taskID == 8) {
                isOfficial = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class)
                        .hasOfficialProgramInfo(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid);
            }

            if (isLandscape) {
                switch (taskID) {
                    case 4:  // 关注
                        // Follow: circle at 89 dp left and 15 dp above the top edge, or 61 dp left
                        // and 33 dp down when official info is shown.
                        params01.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        params01.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        if (isOfficial) {
                            params01.leftMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 61);
                            params01.topMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 33);
                        } else {
                            params01.leftMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 89);
                            params01.topMargin = -com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 15);
                        }
                        break;
                    case 8:  // 头像
                        params01.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        params01.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        params01.leftMargin = -com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 13);
                        if (isOfficial) {
                            params01.topMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 33);
                        } else {
                            params01.topMargin = -com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 15);
                        }
                        break;
                    // Landscape chat sits 78 dp up from the bottom, slightly past the left edge;
                    // portrait chat differs, while the other three ids match between orientations.
                    case 16:  // 聊天
                        params01.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        params01.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        params01.leftMargin = -com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 14);
                        params01.bottomMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 78);
                        break;
                    case 32:  // 送礼物
                        params01.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        params01.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        params01.rightMargin = -com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 14);
                        params01.bottomMargin = -com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 14);
                        break;
                    default:
                        break;
                }
            } else {
                // Portrait: same offsets as landscape for ids 4, 8 and 32.
                switch (taskID) {
                    case 4:  // 关注
                        params01.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        params01.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        if (isOfficial) {
                            params01.leftMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 61);
                            params01.topMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 33);
                        } else {
                            params01.leftMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 89);
                            params01.topMargin = -com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 15);
                        }
                        break;
                    case 8:  // 头像
                        params01.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        params01.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        params01.leftMargin = -com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 13);
                        if (isOfficial) {
                            params01.topMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 33);
                        } else {
                            params01.topMargin = -com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 15);
                        }
                        break;
                    // Portrait chat: 32 dp from the left and 14 dp below the bottom edge.
                    case 16:  // 聊天
                        params01.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        params01.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        params01.leftMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 32);
                        params01.bottomMargin = -com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 14);
                        break;
                    case 32:  // 送礼物
                        params01.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        params01.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        params01.rightMargin = -com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 14);
                        params01.bottomMargin = -com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 14);
                        break;
                    default:
                        break;
                }
            }
            guidCircle.requestLayout();
        }
    }

    /**
     * Places the bubble next to the circle for the same task id, resetting rules the same way as
     * setCircleLayout; no requestLayout is called here, so the new margins apply on the next
     * layout pass.
     */
    private void setGuidLayout(int taskID) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "setGuidLayout  taskId: " + taskID);
        }
        if (guidLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params01 = (RelativeLayout.LayoutParams) guidLayout.getLayoutParams();
            // Same official-info lookup as setCircleLayout; it moves the follow and avatar bubble
            // down from 44 dp to 92 dp.
            boolean isOfficial = false;
            if (taskID == 4 || taskID == 8) {
                isOfficial = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class)
                        .hasOfficialProgramInfo(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid);
            }

            // Landscape and portrait agree except for chat, whose bubble sits 156 dp up in
            // landscape and 56 dp up in portrait.
            if (isLandscape) {
                switch (taskID) {
                    case 4:  // 关注
                    case 8:  // 头像
                        params01.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        params01.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        params01.leftMargin = 0;
                        if (isOfficial) {
                            params01.topMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 92);
                        } else {
                            params01.topMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 44);
                        }
                        break;
                    case 16:  // 聊天
                        params01.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        params01.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        params01.leftMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 11);
                        params01.bottomMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 156);
                        break;
                    case 32:  // 送礼物
                        params01.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        params01.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        params01.rightMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 8);
                        params01.bottomMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 56);
                        break;
                    default:
                        break;
                }
            } else {
                switch (taskID) {
                    case 4:  // 关注
                    case 8:  // 头像
                        params01.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        params01.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        params01.leftMargin = 0;
                        if (isOfficial) {
                            params01.topMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 92);
                        } else {
                            params01.topMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 44);
                        }
                        break;
                    case 16:  // 聊天
                        params01.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        params01.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        params01.leftMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 11);
                        params01.bottomMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 56);
                        break;
                    case 32:  // 送礼物
                        params01.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        params01.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        params01.rightMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 8);
                        params01.bottomMargin = com.yy.mobile.ui.utils.DensityUtil.dip2px(activity, 56);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // 开始 tips 的动画 , 横竖屏底下的位移不一样
    private void startRewardTipsAnimation() {
        // The reminder's travel depends on orientation. At density 2: portrait moveY = 86 × 3 / 2
        // = 129, moveX = 32; landscape adds a 5 dp base, giving 139 and 42. The X travel is passed
        // negated.
        if (isLandscape) {
            int base = (int) DimensionUtil.dpToPx(5, AppConfig.getInstance().getAppContext());
            // The cast applies to dpToPx before the multiply, so 3 / 2 is integer arithmetic on
            // the pixel count.
            int moveY = base + (int) DimensionUtil.dpToPx(43, AppConfig.getInstance().getAppContext()) * 3 / 2;
            int moveX = base + (int) DimensionUtil.dpToPx(16, AppConfig.getInstance().getAppContext());
            rewardTipsView.showStrongEffect(0, 190, -moveX, moveY, -21, 125, endListener);
        } else {
            int moveY = (int) DimensionUtil.dpToPx(43, AppConfig.getInstance().getAppContext()) * 3 / 2;
            int moveX = (int) DimensionUtil.dpToPx(16, AppConfig.getInstance().getAppContext());
            rewardTipsView.showStrongEffect(0, 46, -moveX, moveY, -21, -15, endListener);
        }
    }

    /**
     * 横竖屏切换时，取消强提醒、本周奖励动画、引导及礼物界面光效
     */
    private void resetOnOrientationChange() {
        // Each running effect is stopped and reported as ended, so ICavalierClient listeners do
        // not wait for an end that will not come.
        if (rewardTipsView != null && rewardTipsView.isPlaying()) {
            rewardTipsView.stopEffects();
            ICoreManagerBase.notifyClients(ICavalierClient.class, "onTaskRewardAnimationEnd");
        }
        // Hidden by hand, because a cancel before the fade leaves the icon and glow visible.
        if (weekAnimatorSet != null && weekAnimatorSet.isRunning()) {
            weekAnimatorSet.cancel();
            if (weekRewardIcon != null) {
                weekRewardIcon.setVisibility(View.INVISIBLE);
            }
            if (weekRewardEffect != null) {
                weekRewardEffect.setVisibility(View.INVISIBLE);
            }
            ICoreManagerBase.notifyClients(ICavalierClient.class, "onTaskRewardAnimationEnd");
        }
        cancelGuidAnimation();

        // The glow is removed, not repositioned; initGiftView would place it for the new
        // orientation next time.
        if (giftEffectShown) {
            removeGiftView();
        }
    }

    /**
     * Stops every effect and strips the listeners of the stored animators so no late callback runs
     * against the old views; the strong-reminder manager is released but kept.
     */
    private void cancelAnimations() {
        // release runs before the playing check, so stopEffects relies on isPlaying still
        // reporting after release.
        if (rewardTipsView != null) {
            rewardTipsView.release();
            if (rewardTipsView.isPlaying()) {
                rewardTipsView.stopEffects();
            }
        }

        if (giftEffectShown) {
            removeGiftView();
        }

        // Only the latest burst's fadeAnimator and scaleAnimator are cleaned; their listeners
        // would otherwise hide views and notify end after teardown.
        if (weekAnimatorSet != null) {
            if (weekAnimatorSet.isRunning()) {
                weekAnimatorSet.cancel();
            }
            weekAnimatorSet.removeAllListeners();
            if (fadeAnimator != null) {
                fadeAnimator.removeAllListeners();
            }
            if (scaleAnimator != null) {
                scaleAnimator.removeAllListeners();
            }
        }

        // The guide fade's listener is removed so it cannot hide views after release.
        if (guidAnimatorSet != null) {
            if (guidAnimatorSet.isRunning()) {
                guidAnimatorSet.cancel();
            }

            if (guidFadeAnimator != null) {
                guidFadeAnimator.removeAllListeners();
            }
            guidAnimatorSet.removeAllListeners();
        }
    }

    /**
     * Only acts on a running set; a finished guide has already hidden itself through the fade
     * listener.
     */
    private void cancelGuidAnimation() {
        if (guidAnimatorSet != null && guidAnimatorSet.isRunning()) {
            guidAnimatorSet.cancel();
            // Hidden directly because the fade listener does not fire when the set is cancelled
            // before the fade has started.
            if (guidLayout != null) {
                guidLayout.setVisibility(View.INVISIBLE);
            }
            if (guidCircle != null) {
                guidCircle.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Activity.isDestroyed exists only from API 17, so older devices rely on the null and
     * isFinishing checks alone.
     */
    protected boolean isActivityAlive() {
        return activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed());
    }
}
