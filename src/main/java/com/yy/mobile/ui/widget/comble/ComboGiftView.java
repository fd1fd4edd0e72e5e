/*
 * Shows the combo gift button in the bottom-right corner. It has a countdown ring, the gift icon
 * and count, a tier progress bar, and small "+N" numbers that fly off for each new combo. Gift
 * events reach showCombo, which inflates the views on first use, updates the text and progress,
 * and restarts a 3-second CountDownTimer. Each tap on the button also restarts that timer, and
 * when it runs out hideWithAnimation slides everything off and notifies listeners; hideImmediately
 * does the same cleanup without animation. The static isComboShowing flag and pendingTaskTipKey
 * hold back a task tip that arrives during a combo until the combo hides.
 */
package com.yy.mobile.ui.widget.comble;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.gift.IGiftUIListener;
import com.yy.mobile.ui.streamlight.StreamLightManager;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.util.ComboHelper;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.cavalier.ICavalierClient;
import com.garvato.core.cavalier.KnightBadgeManager;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.gift.GiftComboType;
import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.IGiftClient;
import com.garvato.core.gift.IGiftComboClient;
import com.garvato.core.gift.GiftCore;

import java.util.LinkedList;

public class ComboGiftView extends BaseGiftView implements View.OnClickListener {

    /**
     * The clickable combo button. Its visibility is the "showing" state that showCombo, both hide
     * paths and isShowing check.
     */
    RelativeLayout comboLayout;

    private TextView comboText;
    private TextView comboProgressNext;
    private TextView comboProgressType;
    private RecycleImageView comboIcon;
    private LinearLayout comboProgressBar;
    private RelativeLayout comboProgressParent;
    private CircleImageView comboBack;

    private LinearLayout comboFly;
    private LinearLayout comboFly1;
    private LinearLayout comboFly2;
    /**
     * The three fly layouts, in a fixed order. showComboPlus takes the first whose animation is
     * idle, so at most three "+N" numbers fly at once.
     */
    private LinkedList<LinearLayout> comboFlyLayouts;

    /**
     * Created in initViews, so it is null until the first showCombo; restartTimer and cancelTimer
     * check for that.
     */
    private CountDownTimer comboTimer;
    /**
     * Not assigned in this class; cancelTimer stops it only when it has been set.
     */
    ComboHelper comboHelper;
    /**
     * The progress tier (2, 3 or 4) last animated in, reset to 0 when a hide animation ends.
     * updateProgress compares against it to decide whether to re-animate the bar.
     */
    private int comboCurrentType = 0;

    private GiftConfigItemBase giftItem;
    /**
     * Bound to the Looper of the constructing thread; used only to re-enable the button after a
     * tap.
     */
    private Handler handler = new Handler();
    /**
     * A task-tip key held back while a combo shows. onTaskFinishDelayTips sets it;
     * showTaskFinishTips sends and clears it.
     */
    private String pendingTaskTipKey;
    /**
     * The running hide animation, or null. Its end listener cleans up only while it is still this
     * value, which is how showCombo aborts a hide.
     */
    private AnimatorSet hideAnimator;

    /**
     * Indexed by digit value, so fillFlyLayout maps the character '7' to index 7.
     */
    private int[] comboDigitDrawables = new int[]{
            R.drawable.combo_0,
            R.drawable.combo_1,
            R.drawable.combo_2,
            R.drawable.combo_3,
            R.drawable.combo_4,
            R.drawable.combo_5,
            R.drawable.combo_6,
            R.drawable.combo_7,
            R.drawable.combo_8,
            R.drawable.combo_9
    };

    private int comboPlusDrawable = R.drawable.combo_plus;

    /**
     * Set once showCombo has inflated the layout. Every hide path returns early while it is false,
     * because the child views are still null.
     */
    private boolean initialized = false;

    /**
     * Posted 100 ms after a tap to re-enable the button.
     */
    private Runnable enableClickRunnable = new Runnable() {
        @Override
        public void run() {
            comboLayout.setEnabled(true);
        }
    };

    @Override
    public View createView() {
        displayDensityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // Only an empty FrameLayout is attached here; initViews later inflates the real button
        // layout into it.
        rootView = new FrameLayout(context);
        parentLayout.addView(rootView, createLayoutParams());
        return rootView;
    }

    private int displayDensityDpi;

    private void initViews() {
        // rootView briefly points at the inflated tree so the lookups below run on it. The tree is
        // then added to the saved container, and rootView points back to the container.
        ViewGroup lt = (ViewGroup) rootView;

        rootView = inflateLayout(R.layout.link_combo_button_layout);
        rootView.setVisibility(View.VISIBLE);

        comboLayout = (RelativeLayout) rootView.findViewById(R.id.layout_combo);
        // Starts hidden; showCombo makes it visible.
        comboLayout.setVisibility(View.INVISIBLE);
        comboLayout.setOnClickListener(this);

        comboIcon = (RecycleImageView) rootView.findViewById(R.id.combo_iv);
        comboText = (TextView) rootView.findViewById(R.id.combo_tv);
        comboProgressNext = (TextView) rootView.findViewById(R.id.combo_progressbar_next);
        comboProgressType = (TextView) rootView.findViewById(R.id.combo_progressbar_type);
        comboProgressBar = (LinearLayout) rootView.findViewById(R.id.combo_progressbar);
        comboProgressParent = (RelativeLayout) rootView.findViewById(R.id.combo_progressbar_parent);
        comboBack = (CircleImageView) comboLayout.findViewById(R.id.combo_back);

        comboBack.setImageResource(R.drawable.combo);
        comboBack.setTail(R.drawable.combo_star);

        comboFly = (LinearLayout) rootView.findViewById(R.id.combo_fly);
        comboFly1 = (LinearLayout) rootView.findViewById(R.id.combo_fly1);
        comboFly2 = (LinearLayout) rootView.findViewById(R.id.combo_fly2);

        prepareFlyAnimation(comboFly);
        prepareFlyAnimation(comboFly1);
        prepareFlyAnimation(comboFly2);

        comboFlyLayouts = new LinkedList<LinearLayout>() {{
            add(comboFly);
            add(comboFly1);
            add(comboFly2);
        }};

        // A three-second countdown ticking every 214 ms, roughly 14 intervals. Each tick redraws
        // comboBack and decrements its remainingTicks, which restartTimer resets to 13. If no
        // restart comes before the end, the button hides with animation.
        comboTimer = new CountDownTimer(3000, 214) {
            @Override
            public void onTick(long millisUntilFinished) {
                comboBack.invalidate();
                comboBack.remainingTicks--;
            }

            @Override
            public void onFinish() {
                hideWithAnimation();
            }
        };

        lt.addView(rootView);
        rootView = lt;
    }

    private boolean isLowDensity() {
        // True below xhdpi (320 dpi), for example on a 240 dpi screen.
        return displayDensityDpi < DisplayMetrics.DENSITY_XHIGH;
    }

    /**
     * isCombo 0, or a global disable, slides the bar out; 1 shows the tier and the group count
     * still needed; any other value leaves the bar as it is. Types 2, 3 and 4 pick a label and
     * background. Any other type hides the progress parent at once without animation and leaves
     * comboCurrentType unchanged.
     */
    private void updateProgress(int next, int type, int isCombo) {
        if (isCombo == 0 || UiUtils.isComboProgressDisabled()) {
            // no progress to show
            if (comboProgressBar.getVisibility() == View.VISIBLE) {
                // Slides out only when the bar is visible; animateProgressOut also requires the
                // parent to be visible.
                animateProgressOut();
            }

        } else if (isCombo == 1) {
            // progress
            String typeRes;
            String nextRes;
            int rid;

            if (type == 2) {
                typeRes = "滑翔机 ";
                rid = R.drawable.combo_sliver_progressbkg;
            } else if (type == 3) {
                typeRes = "小飞机 ";
                rid = R.drawable.combo_gold_progressbkg;
            } else if (type == 4) {
                typeRes = "大飞机 ";
                rid = R.drawable.combo_diamond_progressbkg;
            } else {
                // unknown combo type
                comboProgressParent.setVisibility(View.INVISIBLE);
                return;
            }

            // For example, next=66 puts 66 into the prompt as the target group count.
            nextRes = "送至" + next + "组可触发";

            comboProgressNext.setText(nextRes);
            comboProgressType.setText(typeRes);

            // The bar animates in again only when the tier changes or the progress is not visible.
            // The same tier only gets its text updated.
            if (comboCurrentType != type || comboProgressParent.getVisibility() != View.VISIBLE) {
                comboCurrentType = type;
                comboProgressBar.setBackgroundResource(rid);
                if (comboProgressBar.getVisibility() == View.VISIBLE) {
                    // A visible bar is first slid out, then slid in again with the new background.
                    animateProgressOut();
                }
                animateProgressIn();
            }
        }
    }

    /**
     * Entry point for each combo event. num is the count per group and groupNum is the group
     * count; onSendComboGift passes giftNum and groupTotal for them.
     */
    public void showCombo(GiftConfigItemBase gift, int num, int groupNum, int comboNum,
            int next, int type, int isCombo) {
        // The first call inflates the layout, which everything below needs.
        if (!initialized) {
            initViews();
            initialized = true;
        }
        // Asks StreamLightManager to remove its combo before this view shows one.
        StreamLightManager.getInstance().removeCombo();

        isComboShowing = true;

        // A tip key that arrived earlier stays held back while this combo shows.
        tryRemoveTaskTips();

        // The visibility notification fires only on the hidden-to-visible change, so repeat combos
        // do not resend it. Both hide paths send the matching false.
        if (comboLayout.getVisibility() != View.VISIBLE) {
            comboLayout.setVisibility(View.VISIBLE);
            ICoreManagerBase.notifyClients(IGiftComboClient.class, "onGiftComboTypeState",
                    true, GiftComboType.BIG);
        }

        // Aborts a running hide. hideAnimator is cleared before cancel() because
        // AnimatorSet.cancel() also calls onAnimationEnd. That listener's check against
        // hideAnimator then skips the cleanup that would make the button invisible. The bar is
        // reset because the hide had moved it right.
        if (hideAnimator != null) {
            AnimatorSet running = hideAnimator;
            hideAnimator = null;
            running.cancel();
            comboProgressBar.setTranslationX(0);
        }

        // Removes any offset left by a partly run hide slide.
        comboLayout.setTranslationX(0);

        // Both hides clear the icon, so it loads once each time the button becomes visible.
        if (comboIcon.getDrawable() == null) {
            ImageLoader.loadImage(gift.iconPath, comboIcon,
                    ImageOptions.iconOptions(), R.drawable.icon_liwu,
                    R.drawable.icon_liwu);
        }
        try {
            // For example, num=10 with groupNum=3 shows "10x3"; a groupNum of 1 or less shows
            // "10".
            if (groupNum > 1) {
                comboText.setText(num + "x" + groupNum);
            } else {
                comboText.setText("" + num);
            }
        } catch (Throwable e) {
            Logger2.error(this, "show combo text error=" + e, new Object[0]);
        }

        setCurrentGift(gift);
        updateProgress(next, type, isCombo);
        // Each event restarts the 3-second countdown, so the button stays up while events keep
        // coming.
        restartTimer();
    }

    /**
     * Shows "+combo" on the first fly layout whose animation is idle, scanning in list order. If
     * all three are running, this call shows nothing.
     */
    public void showComboPlus(int combo) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("ly", "ly--combo_plus:" + combo + (",combo_fly_layouts-size=" + comboFlyLayouts.size()), new Object[0]);
        }
        for (LinearLayout v : comboFlyLayouts) {
            Object o = v.getTag();
            if (!(o instanceof AnimatorSet)) {
                continue;
            }

            AnimatorSet set = (AnimatorSet) o;
            if (!set.isRunning()) {
                // The layout is filled before the start, so the digits are in place when the
                // shrink begins.
                fillFlyLayout(v, combo);
                set.start();
                break;
            }
        }
    }

    @Override
    public void hideWithAnimation() {
        if (!initialized) {
            return;
        }

        if (comboLayout.getVisibility() != View.VISIBLE) {
            comboProgressParent.setVisibility(View.INVISIBLE);
            return;
        }

        if (callback != null) {
            callback.onComboHide();
        }

        AnimatorSet set = new AnimatorSet();
        hideAnimator = set;
        // The bar travels the button width plus its own width, further than the button itself.
        set.playTogether(
                ObjectAnimator.ofFloat(comboLayout, "translationX", 0, comboLayout.getWidth()),
                ObjectAnimator.ofFloat(comboProgressBar, "translationX", 0,
                        comboLayout.getWidth() + comboProgressBar.getWidth())
        );

        set.setInterpolator(new AccelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The static flag drops as soon as the slide starts, not when it ends.
                isComboShowing = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A hide that showCombo cancelled has already cleared hideAnimator, so it returns
                // here without hiding anything.
                if (animation != hideAnimator) {
                    return;
                }
                hideAnimator = null;
                // Resetting the tier makes updateProgress animate the bar in on the next combo.
                comboCurrentType = 0;
                comboIcon.setImageDrawable(null);
                cancelFlyAnimations();
                comboLayout.setVisibility(View.INVISIBLE);
                comboProgressParent.setVisibility(View.INVISIBLE);

                notifyGiftClient(IGiftComboClient.class, "onComboFinish");

                ICoreManagerBase.notifyClients(IGiftComboClient.class, "onGiftComboTypeState",
                        false, GiftComboType.BIG);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The timer and the click re-enable are cancelled at once, and the held tip is sent at the
        // start of the slide rather than after it.
        set.setDuration(300).start();
        cancelHideDelay();
        cancelTimer();

        showTaskFinishTips();
    }

    /**
     * Slides the bar in from its own width to 0. The parent becomes visible only at the end, and
     * only if the button is still visible, so a hide during the slide leaves it hidden.
     */
    private void animateProgressIn() {
        AnimatorSet progressAnimator = new AnimatorSet();

        progressAnimator.play(ObjectAnimator.ofFloat(comboProgressBar, "translationX",
                comboProgressBar.getWidth(), 0));
        progressAnimator.setInterpolator(new AccelerateInterpolator());
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (comboLayout.getVisibility() == View.VISIBLE) {
                    comboProgressParent.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        progressAnimator.setDuration(300).start();
    }

    /**
     * Slides the bar out by its width and hides the parent at the end; does nothing unless the
     * parent is visible.
     */
    private void animateProgressOut() {
        if (!initialized) {
            return;
        }

        if (comboProgressParent.getVisibility() == View.VISIBLE) {
            AnimatorSet progressAnimator = new AnimatorSet();
            progressAnimator.play(ObjectAnimator.ofFloat(comboProgressBar, "translationX", 0, comboProgressBar.getWidth()));
            progressAnimator.setInterpolator(new AccelerateInterpolator());
            progressAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    comboProgressParent.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            progressAnimator.setDuration(300).start();
        }
    }

    /**
     * Sends the held tip key once and clears it, so a second hide does not resend it.
     */
    private void showTaskFinishTips() {
        if (!StringUtils.isEmpty(pendingTaskTipKey)) {
            ICoreManagerBase.notifyClients(ICavalierClient.class, "onShowTaskFinishTips", pendingTaskTipKey);
            pendingTaskTipKey = null;
        }
    }

    /**
     * The hide without animation: the same cleanup and notifications as the end of
     * hideWithAnimation. It does not touch comboCurrentType or hideAnimator.
     */
    public void hideImmediately() {
        if (!initialized) {
            return;
        }

        if (comboLayout.getVisibility() != View.VISIBLE) {
            comboProgressParent.setVisibility(View.INVISIBLE);
            return;
        }

        if (callback != null) {
            callback.onComboHide();
        }

        comboIcon.setImageDrawable(null);
        cancelFlyAnimations();
        comboLayout.setVisibility(View.INVISIBLE);
        comboProgressParent.setVisibility(View.INVISIBLE);
        cancelTimer();
        isComboShowing = false;

        if(!Logger2.isLogLevelAboveDebug()){
            Logger2.debug(this,"hideImmediately onComboFinish...");
        }

        notifyGiftClient(IGiftComboClient.class, "onComboFinish");

        ICoreManagerBase.notifyClients(IGiftComboClient.class, "onGiftComboTypeState",
                false, GiftComboType.BIG);

        showTaskFinishTips();
    }

    /**
     * Rebuilds the layout as a plus image followed by one image per decimal digit; combo=23 gives
     * +, 2, 3. combo must not be negative, because a '-' would go through Integer.parseInt, which
     * throws NumberFormatException.
     */
    private void fillFlyLayout(LinearLayout layout, int combo) {
        layout.setVisibility(View.VISIBLE);
        layout.removeAllViews();

        RecycleImageView plus = new RecycleImageView(context);
        plus.setImageResource(comboPlusDrawable);
        layout.addView(plus);

        char[] chars = String.valueOf(combo).toCharArray();
        for (int i = 0; i < chars.length; i++) {
            RecycleImageView v = new RecycleImageView(context);
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("ly", "chars[i]=" + chars[i], new Object[0]);
            }
            ImageLoader.loadDrawableRes(comboDigitDrawables[Integer.parseInt("" + chars[i])], v, ImageOptions.resourceOptions());
            layout.addView(v);
        }
    }

    /**
     * An 800 ms shrink to half size while moving 15 px up and left. The set is kept as the view's
     * tag, which showComboPlus and cancelFlyAnimations read back. End and cancel both hide the
     * layout and reset its translation. Scale is not reset, but each start animates it from 1
     * again.
     */
    private void prepareFlyAnimation(final LinearLayout layout) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(layout, "scaleX", 1f, 0.5f),
                ObjectAnimator.ofFloat(layout, "scaleY", 1f, 0.5f),
                ObjectAnimator.ofFloat(layout, "translationX", 0f, -15f),
                ObjectAnimator.ofFloat(layout, "translationY", 0f, -15f)
        );
        set.setInterpolator(new AccelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layout.setVisibility(View.INVISIBLE);
                layout.setTranslationX(0);
                layout.setTranslationY(0);

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                layout.setVisibility(View.INVISIBLE);
                layout.setTranslationX(0);
                layout.setTranslationY(0);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.setDuration(800);
        layout.setTag(set);
    }

    private void cancelFlyAnimations() {
        // Cancelling fires each set's cancel listener, which hides the layout and resets its
        // translation.
        for (LinearLayout v : comboFlyLayouts) {
            Object o = v.getTag();
            if (!(o instanceof AnimatorSet)) {
                continue;
            }
            ((AnimatorSet) o).cancel();
        }
    }

    /**
     * Resets the ring's tick count to 13 together with the countdown. Before initViews the timer
     * is null and nothing happens.
     */
    private void restartTimer() {
        if (comboTimer != null) {
            comboTimer.cancel();
            comboBack.remainingTicks = 13;
            comboTimer.start();
        }
    }

    private void cancelTimer() {
        if (comboTimer != null) {
            comboTimer.cancel();
        }

        // comboHelper is stopped along with the timer whenever it has been set.
        if (comboHelper != null) {
            comboHelper.stop();
        }
    }

    public void cancelHideDelay() {
        handler.removeCallbacks(enableClickRunnable);
    }

    @Override
    public void onClick(View v) {
        // A tap counts as a combo hit: it notifies the badge manager and GiftCore, then restarts
        // the countdown.
        if (v == comboLayout) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "ly--onClick:visibility=" + comboLayout.getVisibility(), new Object[0]);
            }

            KnightBadgeManager.getInstance().onComboHit();
            getClient(GiftCore.class).onComboClick();

            restartTimer();

            // Disabled for 100 ms, so rapid taps give at most one click in that time.
            comboLayout.setEnabled(false);
            handler.postDelayed(enableClickRunnable, 100);
        }
    }

    /**
     * Leaving the channel drops the combo at once, without animation.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo last) {
        if (initialized) {
            hideImmediately();
        }
    }

    @Override
    public void release() {
        // Also removes a pending re-enable post, so it cannot run after release.
        super.release();
        cancelHideDelay();
    }

    public GiftConfigItemBase getCurrentGift() {
        return giftItem;
    }

    public void setCurrentGift(GiftConfigItemBase currentGift) {
        this.giftItem = currentGift;
    }

    public boolean isShowing() {
        // False before the first show, because comboLayout is null until initViews.
        return initialized && comboLayout != null && comboLayout
                .getVisibility() == View.VISIBLE;
    }

    /**
     * Built once and cached: aligned bottom-right, 60 dp above the bottom.
     */
    @Override
    protected ViewGroup.LayoutParams createLayoutParams() {
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.bottomMargin = (int) DensityUtil.dip2px(60, context);
        }
        return layoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams createAltLayoutParams() {
        // The same placement as createLayoutParams, but 100 dp above the bottom.
        if (altLayoutParams == null) {
            altLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            altLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            altLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            altLayoutParams.bottomMargin = (int) DensityUtil.dip2px(100, context);
        }
        return altLayoutParams;
    }

    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onHideImmediately() {
        if (initialized) {
            hideImmediately();
        }
    }

    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onSendComboGift(int comboCount, int giftId, int giftNum, int group, int groupTotal, int next, int type, int isCombo) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("ly", "ly--onSendComboGift:group=" + group + (",nowCombo=" + comboCount + (",groupTotal=" + groupTotal)), new Object[0]);
        }
        GiftConfigItemBase giftConfigInfo = GiftConfigParser.getInstance().getGiftItem(giftId);

        showCombo(giftConfigInfo, giftNum, groupTotal, comboCount, next, type, isCombo);

        if (comboCount > 1) {
            showComboPlus(comboCount);
        }
    }

    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onSendNewComboGift(int comboCount, int giftId, int giftNum, int group, int groupTotal, int next, int type, int isCombo) {
        // Lets the callback react to a new combo sequence, then takes the normal combo path.
        if (callback != null) {
            callback.onNewCombo();
        }
        onSendComboGift(comboCount, giftId, giftNum, group, groupTotal, next, type, isCombo);
    }

    @CoreEvent(coreClientClass = ICavalierClient.class)
    public void onTaskFinishDelayTips(String key) {
        // Only the keys "32" and "256" are held; other keys are ignored, and a new key replaces
        // any held one.
        if (!StringUtils.isEmpty(key) && (key.equals("32") || key.equals("256"))) {
            Logger2.info(this, "onTaskFinishDelayTips-- key=" + key, new Object[0]);
            pendingTaskTipKey = key;
            tryRemoveTaskTips();
        }
    }

    /**
     * When a combo is showing and a key is held, this tells cavalier clients to drop their queued
     * tip runnable, so the tip waits for showTaskFinishTips.
     */
    private void tryRemoveTaskTips() {
        if (isComboShowing && !StringUtils.isEmpty(pendingTaskTipKey)) {
            ICoreManagerBase.notifyClients(ICavalierClient.class, "onRemoveSendTaskTipsRunnable");
        }
    }

    /**
     * Static, so every instance shares it. It is true from showCombo until a hide starts.
     */
    public static boolean isComboShowing = false;
}
