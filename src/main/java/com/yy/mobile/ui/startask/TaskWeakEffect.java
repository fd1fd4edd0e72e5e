/*
 * Plays a short cue around a small task icon on a main-looper handler. show() starts a scale
 * animation on an aperture image and a pop-in on the icon, and chains the later steps through
 * posted runnables: the aperture fade 100 ms after the start, an icon shrink-and-slide 300 ms
 * after the fade, and a red-dot notification a set delay after the pop-in ends. The notification
 * then calls hide(), which cancels every pending step and animator and resets the views so show()
 * can run again. The caller adds getRootView() to a RelativeLayout using getLayoutParams().
 */
package com.yy.mobile.ui.startask;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.UiHandler;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.cavalier.ICavalierClient;

import java.lang.ref.WeakReference;

/**
 * 每日任务发生变化后，小图标的做弱引导用
 * 闪烁和动画效果
 */
public class TaskWeakEffect {

    private Context context;
    private View rootView;
    private UiHandler handler;
    /**
     * Guard flag. show() does nothing while it is true and hide() does nothing while it is false,
     * so repeated calls never stack handler posts or animators.
     */
    private boolean showing;
    private RecycleImageView smallIcon;
    private RecycleImageView apertureImage;
    private ObjectAnimator apertureFadeAnimator;
    private AnimatorSet apertureAnimator;

    private AnimatorSet finishAnimator;
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;
    private ObjectAnimator translationXAnimator;
    private ObjectAnimator translationYAnimator;

    /**
     * Weak references, so this effect does not keep the listeners alive. If a listener has been
     * collected, get() returns null and that notification is skipped.
     */
    private WeakReference<TaskEffectManager.EndListener> callback;
    private WeakReference<TaskEffectManager.PlayStateListener> stateListener;

    /** 普通情况下通知小红点前的等待时长 */
    private final int shortDelay = 1100;

    /** 重要情况下通知小红点前的等待时长 */
    private final int longDelay = 15100;

    /** 记录当前倒计时的间隔时长 */
    private int currentDelay = 0;

    /** 光圈开始淡出前的延时时长 */
    private final int startDelay = 100;
    /**
     * Milliseconds between starting the aperture fade and starting the icon shrink.
     */
    private final int stepDelay = 300;

    private RelativeLayout.LayoutParams layoutParams;
    private RelativeLayout.LayoutParams iconLayoutParams;

    /** 小图标平移到小红点位置的偏移量 */
    private static int offsetX = 0;
    /**
     * Static, so all instances share these offsets. Each constructor recomputes them as 17 dp and
     * 9 dp in pixels.
     */
    private static int offsetY = 0;

    private int horizontalMargin;
    private int verticalMargin;
    /**
     * alignLeft decides whether the horizontal margin becomes leftMargin or rightMargin.
     * anchorRule is the rule added next to ALIGN_PARENT_BOTTOM.
     */
    private boolean alignLeft = true;
    private int anchorRule;




    /**
     * Anchors the view to the parent's left edge. Margins are given in dp and converted to pixels
     * in getLayoutParams().
     */
    public TaskWeakEffect(Context context, int _horizontalMargin, int _verticalMargin) {
        this.context = context;
        this.rootView = LayoutInflater.from(context).inflate(R.layout.layout_task_weak_effect, null);
        this.handler = new UiHandler(Looper.getMainLooper());
        offsetX = (int) DensityUtil.dipToPx(17, AppConfig.getInstance().getAppContext());
        offsetY = (int) DensityUtil.dipToPx(9, AppConfig.getInstance().getAppContext());
        anchorRule = RelativeLayout.ALIGN_PARENT_LEFT;
        alignLeft = true;
        horizontalMargin = _horizontalMargin;
        verticalMargin = _verticalMargin;
    }



    /**
     * The rule can be any RelativeLayout rule, but in this form the horizontal margin is always
     * applied as a right margin.
     */
    public TaskWeakEffect(Context context, int rule, int _horizontalMargin, int _verticalMargin) {
        this.context = context;
        this.rootView = LayoutInflater.from(context).inflate(R.layout.layout_task_weak_effect, null);
        this.handler = new UiHandler(Looper.getMainLooper());
        offsetX = (int) DensityUtil.dipToPx(17, AppConfig.getInstance().getAppContext());
        offsetY = (int) DensityUtil.dipToPx(9, AppConfig.getInstance().getAppContext());
        anchorRule = rule;
        horizontalMargin = _horizontalMargin;
        verticalMargin = _verticalMargin;
        alignLeft = false;
    }

    /**
     * The horizontal value only counts if it is set before the first getLayoutParams() call,
     * because the params are cached. The vertical value is reapplied on every call.
     */
    public void setMargins(int _horizontalMargin, int _verticalMargin) {
        horizontalMargin = _horizontalMargin;
        verticalMargin = _verticalMargin;
    }

    public int getVerticalMargin() {
        return verticalMargin;
    }

    public int getHorizontalMargin() {
        return horizontalMargin;
    }

    public RelativeLayout.LayoutParams getLayoutParams() {

        // The params are built once as a 90 dp square aligned to the parent's bottom plus
        // anchorRule. Later calls reuse this object.
        if (layoutParams == null) {
            int size = (int) DensityUtil.dipToPx(90, AppConfig.getInstance().getAppContext());
            layoutParams = new RelativeLayout.LayoutParams(size, size);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(anchorRule);
            if (alignLeft) {
                layoutParams.leftMargin = (int)DensityUtil.dipToPx(horizontalMargin, AppConfig.getInstance().getAppContext());
            } else {
                layoutParams.rightMargin= (int)DensityUtil.dipToPx(horizontalMargin, AppConfig.getInstance().getAppContext());
            }

        }
        // The bottom margin is recomputed on every call. For example, verticalMargin 20 becomes
        // dipToPx(20) pixels.
        layoutParams.bottomMargin = (int)DensityUtil.dipToPx(verticalMargin, AppConfig.getInstance().getAppContext());
        return layoutParams;
    }



    /**
     * Looks up both views only once. Both start INVISIBLE and are made visible when the icon
     * pop-in starts, so neither appears early.
     */
    private void initViews() {
        if (apertureImage == null) {
            apertureImage = (RecycleImageView) rootView.findViewById(R.id.aperture_img);
            apertureImage.setVisibility(View.INVISIBLE);
        }
        if (smallIcon == null) {
            smallIcon = (RecycleImageView) rootView.findViewById(R.id.task_icon_small);
            smallIcon.setVisibility(View.INVISIBLE);
        }
    }

    public View getRootView() {
        return rootView;
    }

    public void show(boolean important) {
        if (!showing) {
            showing = true;
            rootView.setVisibility(View.VISIBLE);

            // An important task waits 15100 ms before the red-dot notification; any other waits
            // 1100 ms.
            if (important == true) {
                currentDelay = longDelay;
            } else {
                currentDelay = shortDelay;
            }

            initViews();

            // Kept in a field so hide() can cancel it.
            apertureAnimator = AnimatorHelper.getInstance().startScaleAnimator(apertureImage, null, 700, 0.2f, 1.1f);
            // 一开始光圈不显示
            handler.removeCallbacks(showApertureRunnable);
            // Removing the runnable first ensures only one copy is ever queued.
            handler.postDelayed(showApertureRunnable, startDelay);

            iconShowAnimator = AnimatorHelper.getInstance().startScaleAnimator(smallIcon,
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (apertureImage != null) {
                            apertureImage.setVisibility(View.VISIBLE);
                        }
                        if (smallIcon != null) {
                            smallIcon.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The wait counts from the end of the pop-in. In the non-important case,
                        // the red dot is notified 1100 ms after the pop-in finishes.
                        handler.removeCallbacks(notifyRedDotRunnable);
                        handler.postDelayed(notifyRedDotRunnable, currentDelay);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }, 200, 0.4f, 1f);
        }
    }

    public void hide() {
        if (showing) {
            rootView.setVisibility(View.INVISIBLE);
            showing = false;

            if (stateListener != null && stateListener.get() != null) {
                stateListener.get().onPlayStateChanged(false);
            }

            if (handler != null) {
                // A null token removes every pending runnable: aperture, shrink and red dot. None
                // of them can fire after hide().
                handler.removeCallbacksAndMessages(null);
            }
            if (apertureAnimator != null) {
                apertureAnimator.cancel();
                apertureAnimator = null;
            }
            if (apertureFadeAnimator != null) {
                apertureFadeAnimator.cancel();
                apertureFadeAnimator = null;
            }
            // Listeners are removed before cancel() because Android's cancel() also calls
            // onAnimationEnd. Otherwise the icon listener would re-post the red-dot runnable, and
            // the finish listener would report onEnd after hiding.
            if (iconShowAnimator != null) {
                iconShowAnimator.removeAllListeners();
                iconShowAnimator.cancel();
                iconShowAnimator = null;
            }
            if (finishAnimator != null) {
                finishAnimator.removeAllListeners();
                finishAnimator.cancel();
                finishAnimator = null;
            }
            // These four animators run inside finishAnimator, which was cancelled above, so here
            // only the references are dropped.
            if (scaleXAnimator != null) {
                scaleXAnimator = null;
            }
            if (scaleYAnimator != null) {
                scaleYAnimator = null;
            }
            if (translationXAnimator != null) {
                translationXAnimator = null;
            }
            if (translationYAnimator != null) {
                translationYAnimator = null;
            }
            if (apertureImage != null) {
                apertureImage.setVisibility(View.INVISIBLE);
            }

            if (smallIcon != null) {
                // The shrink step moved the icon by offsetX and -offsetY. Resetting the
                // translation makes the next show() start from the original spot.
                smallIcon.setTranslationX(0);
                smallIcon.setTranslationY(0);
                smallIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    public boolean isShowing() {
        return showing;
    }

    private AnimatorSet iconShowAnimator;

    /** 光圈淡出Runnable */
    private Runnable showApertureRunnable = new Runnable() {
        @Override
        public void run() {
            // Fades the aperture from fully opaque (1) to transparent (0), and stores the animator
            // for hide().
            apertureFadeAnimator = AnimatorHelper.getInstance().startAlphaAnimator(apertureImage, null, 600, 1f, 0f);

            // 光圈消失的同时小图标收缩，并平移到任务小红点位置
            handler.removeCallbacks(shrinkIconRunnable);
            // Schedules the shrink stepDelay (300 ms) after the fade starts.
            handler.postDelayed(shrinkIconRunnable, stepDelay);
        }
    };

    private Runnable shrinkIconRunnable = new Runnable() {
        @Override
        public void run() {

            scaleXAnimator = AnimatorHelper.getInstance().createPropertyAnimator(
                    smallIcon, "scaleX", 1f, 0.4f
            );
            scaleYAnimator = AnimatorHelper.getInstance().createPropertyAnimator(
                    smallIcon, "scaleY", 1f, 0.4f
            );
            // Positive X moves the icon right and negative Y moves it up, by 17 dp and 9 dp,
            // toward the red-dot spot while it scales from 1 to 0.4.
            translationXAnimator = AnimatorHelper.getInstance().createSingleValueAnimator(smallIcon, "translationX", offsetX);
            translationYAnimator = AnimatorHelper.getInstance().createSingleValueAnimator(smallIcon, "translationY", -offsetY);

            // Playing the four animators as one set gives a single end event. That event reaches
            // the EndListener only if the listener is still alive.
            finishAnimator = AnimatorHelper.getInstance().playAnimatorsTogether(
                    new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                                // 动画完成，通知回调
                                if (callback != null && callback.get() != null) {
                                    callback.get().onEnd();
                                }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    },
                    200,
                    translationXAnimator,
                    translationYAnimator,
                    scaleXAnimator,
                    scaleYAnimator
            );
        }
    };

    private Runnable notifyRedDotRunnable = new Runnable() {
        @Override
        public void run() {


            // Broadcasts onTaskAwardRedDotState(true) to ICavalierClient implementations. It then
            // calls hide(), which tells the state listener false and clears the handler.
            ICoreManagerBase.notifyClients(ICavalierClient.class, "onTaskAwardRedDotState", true);
            hide();
        }
    };


    /**
     * The first callback wins. Later calls are ignored even if the first listener has since been
     * collected. isCallbackUnset() reports whether one was ever stored.
     */
    public void setCallback(TaskEffectManager.EndListener _callback) {
        if (callback == null) {
            callback = new WeakReference<>(_callback);
        }
    }

    /**
     * The first listener wins here as well. Later calls do not replace it.
     */
    public void setStateListener(TaskEffectManager.PlayStateListener callback) {
        if (stateListener == null) {
            stateListener = new WeakReference<>(callback);
        }
    }

    public boolean isCallbackUnset() {
        return callback == null;
    }
}
