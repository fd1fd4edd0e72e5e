/*
 * Shows a PK gift icon in its own image view: the icon flies in from an activity point and then
 * drifts off the screen. playGiftAnim works out three points from the gift icon's rectangle and
 * the activity point. runFlyAnimation then plays a one-second Bezier flight with a scale-up,
 * followed by a 2.5-second drift with a fade. Touching the icon during the drift ends the flight
 * and runs a short exit toward targetPoint. flyAnimSet and exitAnimSet hold the shared animation
 * state: each is ended and replaced before a new one starts, and both are ended on orientation
 * change or destruction.
 */
package com.yy.mobile.ui.gift;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.gift.core.IGiftUICore;
import com.yy.mobile.ui.gift.hotball.BezierEvaluator;
import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.ui.utils.AnimatorListenerAdapter2;
import com.yy.mobile.ui.utils.DimenUtil;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.revenue.ChannelRevenueCore2;
import com.garvato.core.gift.TeamPkFreeGiftNotice;

public class GiftFlyAnimController extends AbstractViewController implements View.OnTouchListener {

    /**
     * Screen size is read at view creation and again on orientation change. The view size is the
     * icon's measured size, used to centre the icon on points.
     */
    int screenHeight;
    int screenWidth;
    int viewWidth;
    int viewHeight;

    AnimatorSet flyAnimSet;
    AnimatorSet exitAnimSet;

    PointF targetPoint; //飞行动画结束时 或 触摸时动画最终达到的终点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller starts enabled but hidden; the animation listeners call show and hide.
        enabled = true;
        hidden = true;
    }

    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecycleImageView view = new RecycleImageView(getContext());
        ImageLoader.loadImage(R.drawable.icon_pk_gift, view, ImageOptions.defaultOptions());
        screenHeight = DensityUtil.getScreenHeight(getContext());
        screenWidth = DensityUtil.getScreenWidth(getContext());
        targetPoint = new PointF();
        // measure(0, 0) passes unspecified specs, so the measured size is the icon's natural size.
        view.measure(0, 0);
        viewWidth = view.getMeasuredWidth();
        viewHeight = view.getMeasuredHeight();
        return view;
    }

    @Override
    protected void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    public void playGiftAnim(TeamPkFreeGiftNotice giftNotice) {
        // Nothing plays when the gift UI core refuses, or when the activity point or the gift icon
        // rectangle is unavailable.
        if (!ICoreManagerBase.getCore(IGiftUICore.class).canShowGiftAnim()) {
            return;
        }
        Point point = ICoreManagerBase.getCore(ChannelRevenueCore2.class).getActPoint(giftNotice.actName);
        Rect rect = ICoreManagerBase.getCore(IGiftUICore.class).getGiftIconRect();
        Logger2.info(this, "startAnim " + giftNotice + ",point=" + point, new Object[0]);

        if (rect==null || point==null) {
            return;
        }

        final PointF flyPoint = new PointF();

        // 确定飞行终点 targetPoint
        if (!isLandscape()) {
            // In portrait the flight ends half-way down the screen, near the gift icon's left
            // edge, offset by half the icon width and 18dp. targetPoint keeps that x and uses
            // screenHeight - rect.bottom as its y.
            flyPoint.set(rect.left - viewWidth / 2 + dpToPx(18), screenHeight / 2);
            targetPoint.set(flyPoint.x, screenHeight - rect.bottom);
        } else {//横屏从屏幕中间飞出
            // In landscape the flight ends with the icon centred on the screen. targetPoint is
            // measured back from the right and bottom edges using the rectangle's right and
            // bottom, offset by half the icon and 18dp.
            flyPoint.set(screenWidth / 2 - viewWidth / 2, screenHeight / 2 - viewHeight /2);
            targetPoint.set(screenWidth - rect.right - viewWidth / 2 + dpToPx(18), screenHeight - rect.bottom - viewHeight /2 + dpToPx(18));
        }

        final PointF textPoint = new PointF(screenWidth - dpToPx(60), screenHeight / 2 - dpToPx(40));

        //飞行起点
        textPoint.set(point.x - viewWidth / 2, point.y - viewHeight / 2);

        //控制点
        final PointF controlPoint = new PointF();
        // The control point sits 40% of the way from the flight end toward the start in x, and
        // 20dp above the end. With an end x of 100 and a start x of 600 it sits at x 300, so the
        // curve bows upward.
        controlPoint.set(flyPoint.x + (textPoint.x - flyPoint.x) * 0.4f, flyPoint.y - dpToPx(20));

        // 开始出场
        runFlyAnimation(rootView, textPoint, flyPoint, controlPoint, new AnimatorListenerAdapter2() {
            @Override
            public void onAnimationStart(Animator animation) {
                // When the set starts, touches stay off for the Bezier phase, and alpha goes back
                // to 1 because an earlier run faded it to 0.2.
                show();
                rootView.setOnTouchListener(null);
                rootView.animate().alpha(1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hide();
            }
        });
    }

    private void runFlyAnimation(final View target, final PointF startPointF, final PointF endPointF, final PointF controlPointF, final AnimatorListenerAdapter2 listener) {
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "anim start", new Object[0]);
        }
        // Any earlier sets are ended with their listeners removed, so their hide calls do not fire
        // against the new run.
        cancelFlyAnimation();
        cancelExitAnimation();
        flyAnimSet = new AnimatorSet();
        // The Bezier phase sets absolute X and Y on every update for 1000 ms. The scale-up from
        // 0.1 runs beside it for its first 500 ms.
        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(controlPointF), startPointF, endPointF);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                PointF pointF  = (PointF) valueAnimator.getAnimatedValue();
                target.setX(pointF.x);
                target.setY(pointF.y);
            }
        });
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(target, "scaleX", 0.1f , 1f);
        animatorX.setDuration(500);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(target, "scaleY", 0.1f, 1f);
        animatorY.setDuration(500);

        ObjectAnimator animatorXX;
        ObjectAnimator animatorYY;

        if (!isLandscape()) {
            // In the portrait drift, x wobbles 8dp to either side and y falls to the screen
            // height. With screenHeight 1920 and an end y of 960, the y keyframes are 960, 1056,
            // 1344, 1536, 1728 and 1920.
            int distance = screenHeight - (int)endPointF.y;

            animatorXX = ObjectAnimator.ofFloat(target, "translationX", endPointF.x, endPointF.x + dpToPx(8), endPointF.x + dpToPx(-8), endPointF.x + dpToPx(8), endPointF.x + dpToPx(-8), endPointF.x);
            animatorYY = ObjectAnimator.ofFloat(target, "translationY", endPointF.y, endPointF.y + distance * 0.1f, endPointF.y + distance * 0.4f, endPointF.y + distance * 0.6f, endPointF.y + distance * 0.8f, endPointF.y + distance);
        } else {
            // The landscape drift moves from the flight end to targetPoint, passing 10%, 30%, 50%
            // and 90% of the way.
            int distanceY = (int)targetPoint.y - (int)endPointF.y;
            int distanceX = (int) (targetPoint.x - endPointF.x);
            animatorXX = ObjectAnimator.ofFloat(target, "translationX", endPointF.x , endPointF.x + distanceX * 0.1f, endPointF.x + distanceX * 0.3f, endPointF.x + distanceX * 0.5f, endPointF.x + distanceX* 0.9f, targetPoint.x );
            animatorYY = ObjectAnimator.ofFloat(target, "translationY", endPointF.y, endPointF.y + distanceY * 0.1f, endPointF.y + distanceY * 0.4f, endPointF.y + distanceY * 0.6f, endPointF.y + distanceY* 0.8f, targetPoint.y);
        }

        // The touch listener is attached only while the drift runs, so onTouch can interrupt only
        // that phase.
        animatorXX.addListener(new AnimatorListenerAdapter2() {
            @Override
            public void onAnimationStart(Animator animation) {
                target.setOnTouchListener(GiftFlyAnimController.this); //动画播放期间响应触摸
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                target.setOnTouchListener(null); //动画结束后取消触摸监听
            }
        });
        animatorXX.setDuration(2500);
        animatorYY.setDuration(2500);

        // The fade to 0.2 alpha starts 2000 ms into the 2500 ms drift and takes 200 ms.
        ObjectAnimator animatorEnd = ObjectAnimator.ofFloat(target, "alpha", 1, 0.2f);
        animatorEnd.setStartDelay(2000);
        animatorEnd.setDuration(200);

        // The first play groups the Bezier path with the scale-up. The second starts the drift,
        // its y partner and the fade after the Bezier animator, for about 3.5 s in all.
        flyAnimSet.play(animator).with(animatorX).with(animatorY);
        flyAnimSet.play(animatorXX).with(animatorYY).with(animatorEnd).after(animator);
        if (listener != null) {
            // The listener is attached to the whole set, so its onAnimationEnd runs after the
            // drift phase, not after each child.
            flyAnimSet.addListener(listener);
        }
        flyAnimSet.start();

    }

    /**
     * 从当前位置移动到终点的退出动画
     */
    private void runExitAnimation(final View target, final PointF startPointF, PointF endPointF,  final AnimatorListenerAdapter2 listener) {
        cancelExitAnimation();
        exitAnimSet = new AnimatorSet();
        // The 500 ms duration and the accelerating interpolator apply to every child. Portrait
        // exits move only vertically; landscape exits also move horizontally.
        exitAnimSet.setDuration(500);
        exitAnimSet.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator flyLefttoRightWithY = ObjectAnimator.ofFloat(target, "translationY", startPointF.y, endPointF.y);
        if (isLandscape()) {
            ObjectAnimator flyLefttoRightWithX = ObjectAnimator.ofFloat(target, "translationX", startPointF.x, endPointF.x);
            exitAnimSet.play(flyLefttoRightWithY).with(flyLefttoRightWithX);
        } else {
            exitAnimSet.play(flyLefttoRightWithY);
        }

        if (listener !=null) {
            exitAnimSet.addListener(listener);
        }
        exitAnimSet.start();
    }

    /**
     * 点击马上结束动画
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a running flight reacts, and the icon's current translation becomes the start of
        // the exit. Returning false leaves the event unconsumed.
        if (flyAnimSet != null && flyAnimSet.isRunning()) {
            if (!Logger2.isDebugDisabled()) {
                Logger2.debug(this, "onTouch tx=%.2f,ty=%.2f", rootView.getTranslationX(), rootView.getTranslationY());
            }
            PointF pointF = new PointF(rootView.getTranslationX(), rootView.getTranslationY());
            // Removing the set listener keeps hide() from running, so the view stays shown for the
            // exit animation, which hides it when it ends.
            flyAnimSet.removeAllListeners();
            flyAnimSet.end(); //end会立即到结束状态，cancel只会立即终止
            runExitAnimation(rootView, pointF, targetPoint, new AnimatorListenerAdapter2() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    hide();
                }
            });
        }
        return false;
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        //横竖屏切换后，更新屏幕尺寸并取消动画
        screenHeight = DensityUtil.getScreenHeight(getContext());
        screenWidth = DensityUtil.getScreenWidth(getContext());
        if (rootView != null && rootView.getLayoutParams() != null) {
            // Cancels only once the view has layout params. The sets are nulled, so later touches
            // do nothing. The cancels drop the listeners that would hide the icon, so it is hidden
            // here.
            cancelFlyAnimation();
            cancelExitAnimation();
            hide();
        }
    }

    private void cancelFlyAnimation() {
        // Nulling the field after end lets onTouch and later cancels skip a set that is already
        // finished.
        if (flyAnimSet != null) {
            flyAnimSet.removeAllListeners(); //不监听播放完成事件
            flyAnimSet.end();
            flyAnimSet = null;
        }
    }

    private void cancelExitAnimation() {
        // Same pattern as cancelFlyAnimation, for the exit set.
        if (exitAnimSet != null) {
            exitAnimSet.removeAllListeners();
            exitAnimSet.end();
            exitAnimSet = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both sets are ended here so that neither one keeps driving the view after the controller
        // is destroyed.
        cancelFlyAnimation();
        cancelExitAnimation();
    }

    private int dpToPx(int dp) {
        // Converts dp to pixels with the current context; every offset in this controller goes
        // through it.
        return DimenUtil.dip2px(getContext(), dp);
    }
}
