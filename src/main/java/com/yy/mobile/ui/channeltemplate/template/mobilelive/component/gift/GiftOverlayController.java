/*
 * Plays a gift celebration over a live channel: a gift icon anchored to a bottom corner scales up
 * for two seconds, then a seven-frame flower burst and a row of "+N" digit images appear around
 * the screen's midpoint. playGiftAnimation first clears anything still running, then, while a
 * shared preference flag is still false, stores the combo count and binds the left or right scale
 * animation. That animation's end listener hands off to startDiffuseAnimation, which fills the
 * digit row, positions both overlays and starts the frame drawable and the plus animator. The
 * overlay views are built once in the constructor and reused by every run, and resetAnimations is
 * the common stop path.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.gift;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.LogUtil;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigParser;

/**
 * 礼物动画控制类
 * Gift animation control class
 */
public class GiftOverlayController {
    /**
     * Preference flag read and written by playGiftAnimation; once it is true, later calls only
     * reset the overlays and bind nothing.
     */
    public static final String ANIMATION_ONLY_PREF_KEY = "gift_animation_only";
    FragmentActivity activity;
    RecycleImageView giftImage;
    ImageView diffuseView;
    LinearLayout giftPlusLayout;
    ImageView plusView;
    AnimationDrawable flowerDiffuseDrawable;
    /**
     * Posts the delayed task that stops the flower frames and hides diffuseView after one full
     * pass of the drawable.
     */
    Handler handler = new UiHandler();
    AnimatorSet flashAnimatorSet, glowAnimatorSet, shakeAnimatorSet,bounceAnimatorSet, plusAnimatorSet;
    /**
     * Both sets are created lazily on their first bind and then reused, so only their listeners
     * change between runs.
     */
    AnimationSet leftBezierAnimation ;
    AnimationSet rightBezierAnimation;
    /**
     * Combo count saved by playGiftAnimation and read later by startDiffuseAnimation, after the
     * scale animation ends, to build the "+N" digits.
     */
    int giftCount;
    /**
     * Screen size in pixels, read here and read again by each bind method so that a later size
     * change (such as rotation) is used for the burst position.
     */
    private float screenWidth, screenHeight;

    /**
     * Requires an activity and a root view that contains the gift animation parent RelativeLayout;
     * the overlay views are added to that parent at construction.
     */
    public GiftOverlayController(FragmentActivity activity, View view) {
        this.activity = activity;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        initViews(view);
    }

    private void initViews(View view) {
        // A finishing or missing activity skips all view creation, leaving the view fields null.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        giftImage = new RecycleImageView(activity);
        Resources resources = activity.getResources();
        float iconSize = resources.getDimension(R.dimen.channel_gift_grid_image_scale);
        // Only the gift icon gets a fixed size (the grid image dimension) and a corner anchor; the
        // other overlays wrap their content and are placed later by margins.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)iconSize,(int)iconSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        RelativeLayout animParentLayout = (RelativeLayout) view.
                findViewById(R.id.mobilelive_gift_animation_parent);
        // Children are added in this order, so in the RelativeLayout the icon is drawn lowest and
        // the digit row is drawn on top.
        animParentLayout.addView(giftImage, params);
        diffuseView = new ImageView(activity);

        RelativeLayout.LayoutParams flowerdiffuseParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        animParentLayout.addView(diffuseView, flowerdiffuseParams);

        plusView = new ImageView(activity);
        RelativeLayout.LayoutParams plusViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        animParentLayout.addView(plusView, plusViewParams);
        plusView.setImageResource(R.drawable.vote_plus);
        plusView.setVisibility(View.INVISIBLE);

        giftPlusLayout = new LinearLayout(activity);
        giftPlusLayout.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams giftPlusParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        animParentLayout.addView(giftPlusLayout, giftPlusParams);

        // Must run after giftPlusLayout exists, because the animators target that view.
        initPlusAnimator();

        // All overlays start hidden; the animation listeners show them only while they play.
        giftImage.setVisibility(View.INVISIBLE);
        diffuseView.setVisibility(View.INVISIBLE);
        giftPlusLayout.setVisibility(View.INVISIBLE);
    }


    /**
     * Builds the digit-row pop: after a 300 ms delay, it scales from 1 to 1.3 and fades from 0.3
     * to 1 alpha over 800 ms. The listener shows the row at start and hides it at end.
     */
    private void initPlusAnimator() {
        plusAnimatorSet = new AnimatorSet();
        plusAnimatorSet.playTogether(ObjectAnimator.ofFloat(giftPlusLayout, "scaleX", 1f, 1.3f),
                ObjectAnimator.ofFloat(giftPlusLayout, "scaleY", 1f, 1.3f),
                ObjectAnimator.ofFloat(giftPlusLayout, "alpha", 0.3f, 1f)
        );
        plusAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                giftPlusLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                giftPlusLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        plusAnimatorSet.setDuration(800);
        plusAnimatorSet.setStartDelay(300);
    }

    /**
     * 停止礼物动画
     */
    public void stopAnimations(boolean ifDismiss) {
        // Delegates entirely to resetAnimations; the flag argument does not change what is
        // stopped.
        resetAnimations();
    }

    /**
     * 播放礼物连击动画
     *
     * @param giftItem      连击数量
     */
    public void playGiftAnimation(GiftConfigItemBase item, boolean ifLeftToRight, int giftItem) {
        // Runs before the preference check, so even a call that binds nothing still clears any
        // animation in progress.
        resetAnimations();
        if (!LogUtil.isDebugDisabled())
            LogUtil.debug("zy", "zy--animate:" + ifLeftToRight + "," + "giftItem=" + giftItem);
        if (ifLeftToRight) {
            // The preference check and the bind below run at most once while the flag stays false,
            // because the flag is set to true right after, whichever branch ran.
            if (!PrefUtil.instance().getBoolean(ANIMATION_ONLY_PREF_KEY, false)) {
                // Flower and bowknot free gifts bind no animation and leave giftCount unchanged,
                // yet they still set the preference flag below.
                if (item instanceof GiftConfigParser.FolwerFreeGiftConfigItem || item instanceof GiftConfigParser.BowknotFreeGiftConfigItem) {

                } else {
                    giftCount = giftItem;
                    // A left-to-right call uses the right-hand bind, which aligns the icon to the
                    // parent's left edge; the other direction aligns it right.
                    bindRightBezierAnimation(item);
                }
                PrefUtil.instance().putBoolean(ANIMATION_ONLY_PREF_KEY, true);
            }
        } else {
            if (!PrefUtil.instance().getBoolean(ANIMATION_ONLY_PREF_KEY, false)) {
                if (item instanceof GiftConfigParser.FolwerFreeGiftConfigItem || item instanceof GiftConfigParser.BowknotFreeGiftConfigItem) {

                } else {
                    giftCount = giftItem;
                    bindLeftBezierAnimation(item);
                }
                PrefUtil.instance().putBoolean(ANIMATION_ONLY_PREF_KEY, true);
            }
        }
    }

    /**
     * Hides every overlay and stops each animation that exists and is running, so a new run starts
     * from a clean state.
     */
    private void resetAnimations() {
        giftImage.setVisibility(View.INVISIBLE);
        plusView.setVisibility(View.INVISIBLE);
        diffuseView.setVisibility(View.INVISIBLE);
        giftPlusLayout.setVisibility(View.INVISIBLE);
        if (leftBezierAnimation != null) {
            // The listener is removed before cancel because Animation.cancel reports an end to its
            // listener, and that end callback would otherwise start the flower burst.
            leftBezierAnimation.setAnimationListener(null);
            leftBezierAnimation.cancel();
        }

        if (rightBezierAnimation != null) {
            rightBezierAnimation.setAnimationListener(null);
            rightBezierAnimation.cancel();
        }
        if (glowAnimatorSet != null && glowAnimatorSet.isRunning())
            glowAnimatorSet.cancel();

        if (flashAnimatorSet != null && flashAnimatorSet.isRunning())
            flashAnimatorSet.cancel();

        // The frame drawable is stopped here, but the delayed hide task already posted to the
        // handler is not removed.
        if (flowerDiffuseDrawable != null && flowerDiffuseDrawable.isRunning())
            flowerDiffuseDrawable.stop();

        if (plusAnimatorSet != null && plusAnimatorSet.isRunning())
            plusAnimatorSet.cancel();

        if (shakeAnimatorSet != null && shakeAnimatorSet.isRunning())
            shakeAnimatorSet.cancel();

        if (bounceAnimatorSet != null && bounceAnimatorSet.isRunning())
            bounceAnimatorSet.cancel();

    }

    /**
     * 设置贝塞尔动画
     */
    private void bindLeftBezierAnimation(GiftConfigItemBase item) {
        // Passing false clears the left-align rule and anchors the icon to the parent's right and
        // bottom.
        alignIcon(false);
        if (!LogUtil.isDebugDisabled())
            LogUtil.debug(this, "zy--bindBezierAnimation:" + item);
        // The default gift image is shown while the icon loads or if the load fails.
        ImageLoader.loadImage(item.iconPath, giftImage, ImageOptions.defaultOptions(), R.drawable.ic_default_gift);
        int[] toPos = new int[2];
        int[] fromPos = new int[2];

        // The size is re-read on each bind so the burst center below matches the current display.
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;

        toPos[0] = (int) (screenWidth / 2f);
        toPos[1] = (int) (screenHeight / 2f);
        fromPos[0] = (int) (screenWidth + 10);
        fromPos[1] = (int) (screenHeight + 10);

        float fromXDelta = 0 ;
        float toXDelta = -screenWidth/2 + screenWidth / 7;
        float fromYDelta = 0;
        float toYDelta = -screenHeight /2 + screenHeight / 13;
        float bezierXD = -screenWidth/ 3 ;
        float bezierYD = - screenHeight*4/5;


        // Burst center is the screen midpoint; on a 1080x1920 display this is (540, 960), which
        // later becomes the margin origin for the flower and digit row.
        int[] position = new int[] { toPos[0], toPos[1] };
        LogUtil.info(this, "zy BezierTranslateAnimation fromXDelta ==" + fromXDelta + ",toXDelta ==" + toXDelta + ",fromYDelta ==" + fromYDelta + ",toYDelta ==" + toYDelta + ",bezierXDelta ==" + bezierXD + ",bezierYDelta ==" + bezierYD
                + ",mScreenWidth =" + screenWidth + ",mScreenHeight =" + screenHeight);
        // The set holds only a scale from 0.4 to 1.2 about the icon's center, lasting 2000 ms; the
        // computed deltas are only written to the log.
        if (leftBezierAnimation == null) {
            leftBezierAnimation = new AnimationSet(true);

            ScaleAnimation scale = new ScaleAnimation(0.4f, 1.2f, 0.4f, 1.2f,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);


            // 设置动画时间2秒钟
            leftBezierAnimation.setDuration(2000);
            leftBezierAnimation.addAnimation(scale);
        }
        // A new listener is attached on every bind because it captures this call's position array.
        leftBezierAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                giftImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                giftImage.setVisibility(View.INVISIBLE);
                // Clearing the drawable frees the loaded icon before the burst takes over the same
                // spot.
                giftImage.setImageDrawable(null);
                diffuseView.setVisibility(View.VISIBLE);
                startDiffuseAnimation( position[0], position[1]);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        giftImage.startAnimation(leftBezierAnimation);
    }

    /**
     * Moves the gift icon between the bottom-left and bottom-right corners of the parent. It works
     * by clearing the opposite horizontal rule and then adding the requested one.
     */
    public void alignIcon(boolean isLeft){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) giftImage.getLayoutParams();
        if (isLeft){
            // removeRule exists only from API 17; on older versions, adding the rule with a
            // subject of 0 clears it instead.
            if (Build.VERSION.SDK_INT >= 17) {
                if (!LogUtil.isDebugDisabled())
                    LogUtil.debug("ly","sdk>=17");
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }else {
            if (Build.VERSION.SDK_INT >= 17) {
                if (!LogUtil.isDebugDisabled())
                    LogUtil.debug("ly","sdk>=17");
                params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        // Bottom alignment is re-added on each call so the icon stays at the bottom whichever side
        // is chosen.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        giftImage.setLayoutParams(params);
    }

    /**
     * 设置ScaleAnimaton
     */
    private void bindRightBezierAnimation(GiftConfigItemBase item) {
        // Mirrors bindLeftBezierAnimation, but the icon is aligned left, and it reads the screen
        // size before aligning the icon.
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        alignIcon(true);
        if (!LogUtil.isDebugDisabled())
            LogUtil.debug(this, "ly--bindBezierAnimation:" + item);
        ImageLoader.loadImage(item.iconPath, giftImage,ImageOptions.defaultOptions(),R.drawable.ic_default_gift);
        int[] toPos = new int[2];
        int[] fromPos = new int[2];
        toPos[0] = (int) (screenWidth / 2f);
        toPos[1] = (int) (screenHeight / 2f);
        fromPos[0] = (int) (screenWidth + 10);
        fromPos[1] = (int) (screenHeight + 10);

        float fromXDelta = 0 ;
        float toXDelta = screenWidth /2 - screenWidth / 13;
        float fromYDelta = 0 ;
        float toYDelta = -screenHeight /2 + screenHeight / 9;
        float bezierXD = screenWidth/3 ;
        float bezierYD = - screenHeight* 4/ 5;


        // Same burst center as the left variant: the integer midpoint of the screen.
        int[] position = new int[] { toPos[0], toPos[1] };
        LogUtil.info(this, "zy BezierTranslateAnimation fromXDelta ==" + fromXDelta + ",toXDelta ==" + toXDelta + ",fromYDelta ==" + fromYDelta + ",toYDelta ==" + toYDelta + ",bezierXDelta ==" + bezierXD + ",bezierYDelta ==" + bezierYD
                + ",mScreenWidth =" + screenWidth + ",mScreenHeight =" + screenHeight);
        if (rightBezierAnimation == null) {
            rightBezierAnimation = new AnimationSet(true);

            ScaleAnimation scale = new ScaleAnimation(0.4f, 1.2f, 0.4f, 1.2f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);

            // 设置动画时间2秒钟
            rightBezierAnimation.setDuration(2000);
            rightBezierAnimation.addAnimation(scale);
        }
        rightBezierAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                giftImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                giftImage.setVisibility(View.INVISIBLE);
                giftImage.setImageDrawable(null);
                diffuseView.setVisibility(View.VISIBLE);
                startDiffuseAnimation( position[0], position[1]);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // This is checked only after the animation is set up, so it applies solely when the field
        // is null at this point.
        if(giftImage == null){
            giftImage = new RecycleImageView(activity);
        }
        giftImage.startAnimation(rightBezierAnimation);
    }

    /**
     * 设置+1尾图的layout
     */
    private void fillPlusLayout(LinearLayout layout, int number) {
        layout.setVisibility(View.VISIBLE);
        // Old digits from the previous run are removed first so that counts do not pile up.
        layout.removeAllViews();
        final ImageView plusImage = new ImageView(activity);
        plusImage.setImageResource(comboPlusResId);
        layout.addView(plusImage);

        if (!LogUtil.isDebugDisabled()) {
            LogUtil.debug("ly", "setGiftPlusLayout--number=" + number);
        }
        char[] giftNumber = String.valueOf(number).toCharArray();
        for (int i = 0; i < giftNumber.length; i++) {
            final ImageView digitIcon = new ImageView(activity);
            // Each char becomes its digit value 0–9, which is used as an index into
            // comboDigitResIds.
            int digit = Integer.parseInt(giftNumber[i] + "");
            digitIcon.setImageResource(comboDigitResIds[digit]);
            layout.addView(digitIcon);
        }
        // Measuring here gives startDiffuseAnimation a measured width and height to center the row
        // with, before any layout pass.
        layout.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Indexed by digit value, so the entry order must stay 0 through 9.
     */
    int[] comboDigitResIds = new int[]{R.drawable.combo_0, R.drawable.combo_1, R.drawable.combo_2,
            R.drawable.combo_3, R.drawable.combo_4,
            R.drawable.combo_5, R.drawable.combo_6,
            R.drawable.combo_7, R.drawable.combo_8, R.drawable.combo_9};

    int comboPlusResId = R.drawable.combo_plus;

    /**
     * 在指定位置播放花朵扩散帧动画和连击数字动画
     *
     * @param fromX
     * @param fromY
     */
    private void startDiffuseAnimation(int fromX, int fromY) {

        fillPlusLayout(giftPlusLayout, giftCount);
        LogUtil.info("zy", "zy--mGiftPlusLayout.getMeasuredWidth()=" + giftPlusLayout.getMeasuredWidth() + ",mGiftPlusLayout.getMeasuredHeight()=" + giftPlusLayout.getMeasuredHeight());
        RelativeLayout.LayoutParams flowerPlusParams = (RelativeLayout.LayoutParams) giftPlusLayout.getLayoutParams();
        flowerPlusParams.leftMargin = (fromX - giftPlusLayout.getMeasuredWidth() / 2);
        flowerPlusParams.topMargin = (fromY - giftPlusLayout.getMeasuredHeight() / 2);
        giftPlusLayout.setLayoutParams(flowerPlusParams);

        // The seven frames are loaded only on the first burst; later runs reuse the drawable and
        // only reposition diffuseView.
        if (flowerDiffuseDrawable == null) {
            flowerDiffuseDrawable = new AnimationDrawable();
            flowerDiffuseDrawable.addFrame(
                    ImageLoader.loadDrawable(R.drawable.icon_flower_diffuse_1, ImageOptions.animationFrameOptions()), 100);
            flowerDiffuseDrawable.addFrame(
                    ImageLoader.loadDrawable(R.drawable.icon_flower_diffuse_3, ImageOptions.animationFrameOptions()), 100);
            flowerDiffuseDrawable.addFrame(
                    ImageLoader.loadDrawable(R.drawable.icon_flower_diffuse_5, ImageOptions.animationFrameOptions()), 100);
            flowerDiffuseDrawable.addFrame(
                    ImageLoader.loadDrawable(R.drawable.icon_flower_diffuse_7, ImageOptions.animationFrameOptions()), 100);
            flowerDiffuseDrawable.addFrame(
                    ImageLoader.loadDrawable(R.drawable.icon_flower_diffuse_9, ImageOptions.animationFrameOptions()), 100);
            flowerDiffuseDrawable.addFrame(
                    ImageLoader.loadDrawable(R.drawable.icon_flower_diffuse_11, ImageOptions.animationFrameOptions()), 100);
            flowerDiffuseDrawable.addFrame(
                    ImageLoader.loadDrawable(R.drawable.icon_flower_diffuse_13, ImageOptions.animationFrameOptions()), 100);

            // One-shot means the drawable stops on its last frame instead of looping.
            flowerDiffuseDrawable.setOneShot(true);
            RelativeLayout.LayoutParams flowerdiffuseParams = (RelativeLayout.LayoutParams) diffuseView
                    .getLayoutParams();
            // Centering uses the drawable's intrinsic size, so the burst image's center sits at
            // the target point.
            flowerdiffuseParams.leftMargin = (fromX - flowerDiffuseDrawable.getIntrinsicWidth() / 2);
            flowerdiffuseParams.topMargin = (fromY - flowerDiffuseDrawable.getIntrinsicHeight() / 2);
            diffuseView.setLayoutParams(flowerdiffuseParams);

        } else {
            RelativeLayout.LayoutParams flowerdiffuseParams = (RelativeLayout.LayoutParams) diffuseView
                    .getLayoutParams();
            flowerdiffuseParams.leftMargin = (fromX - flowerDiffuseDrawable.getIntrinsicWidth() / 2);
            flowerdiffuseParams.topMargin = (fromY - flowerDiffuseDrawable.getIntrinsicHeight() / 2);
            diffuseView.setLayoutParams(flowerdiffuseParams);
        }
        if (plusAnimatorSet != null) {
            if (plusAnimatorSet.isRunning()) {
                // A running plus animation is ended first so the start below replays it from the
                // beginning, including its 300 ms delay.
                plusAnimatorSet.end();
            }
        }
        if (plusAnimatorSet != null) {
            plusAnimatorSet.start();
        }
        diffuseView.setImageDrawable(flowerDiffuseDrawable);


        // The delay is the frame count times the first frame's duration, 7 × 100 ms = 700 ms,
        // which matches one pass only because every frame was added with 100 ms.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                flowerDiffuseDrawable.stop();

                // On API 10 and below, the digit images are also removed from the row when the
                // burst ends.
                if (Build.VERSION.SDK_INT <= 10) {
                    //sdk<=10 时直接清除view
                    if (!LogUtil.isDebugDisabled()) {
                        LogUtil.debug("ly", "sdk" + "==10");
                    }
                    giftPlusLayout.removeAllViews();

                }

                diffuseView.setVisibility(View.INVISIBLE);
            }
        }, flowerDiffuseDrawable.getNumberOfFrames() * flowerDiffuseDrawable.getDuration(0));


        // Started after the drawable is attached to diffuseView and after the cleanup task is
        // posted.
        flowerDiffuseDrawable.start();
    }
}
