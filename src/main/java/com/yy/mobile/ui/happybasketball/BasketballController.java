package com.yy.mobile.ui.happybasketball;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;

/**
 * The happy basketball game of a room: each action the host's render plug-in runs
 * (BasketballApi.runBasketballAction) throws a ball up the game's container.
 */
public class BasketballController {

    private static final String TAG = "BasketballController";
    /** 0 guest or audience, 1 host. */
    private final int mode;
    private Activity activity;
    private RelativeLayout container;
    private boolean paused;
    private boolean hidden;
    private int shots;

    public BasketballController(int mode) {
        this.mode = mode;
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public void init(Activity activity, RelativeLayout container, Bundle savedInstanceState) {
        this.activity = activity;
        this.container = container;
    }

    /** Throws one ball; nothing while paused, hidden or without a container. */
    public void performAction() {
        if (paused || hidden || container == null || activity == null) {
            return;
        }
        shots++;
        Logger2.info(TAG, "shot " + shots + " mode " + mode);
        final View ball = new View(activity);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Color.rgb(255, 128, 0));
        ball.setBackground(shape);
        int size = (int) DensityUtil.dip2px(36, activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(ball, params);
        ObjectAnimator rise = ObjectAnimator.ofFloat(ball, View.TRANSLATION_Y, 0, -container.getHeight());
        rise.setDuration(800);
        rise.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (container != null) {
                    container.removeView(ball);
                }
            }
        });
        rise.start();
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void onHiddenChanged(boolean hidden) {
        this.hidden = hidden;
    }

    public void onDestroy() {
        if (container != null) {
            container.removeAllViews();
        }
        container = null;
        activity = null;
    }
}
