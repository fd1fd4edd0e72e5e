/*
 * Builds 300ms AnimatorSets that fade, scale or translate a view, and compares rectangle overlaps.
 * Each builder returns its set unstarted, so the caller starts it.
 */
package com.yy.mobile.ui.likelamp.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public class ViewAnimators {
    /**
     * 渐显
     */
    public static AnimatorSet fadeIn(final View v) {
        // Visibility is set at start, so a GONE view appears at alpha 0 and then fades in.
        AnimatorSet result = new AnimatorSet();
        result.playTogether(ObjectAnimator.ofFloat(v, "alpha", new float[]{0, 1}));
        result.setDuration(300);
        result.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                v.setVisibility(View.VISIBLE);
            }
        });
        return result;
    }

    /**
     * 渐隐
     */
    public static AnimatorSet fadeOut(final View v) {
        // The view becomes GONE only at the end, after alpha reaches 0.
        AnimatorSet result = new AnimatorSet();
        result.playTogether(ObjectAnimator.ofFloat(v, "alpha", new float[]{1, 0}));
        result.setDuration(300);
        result.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setVisibility(View.GONE);
            }
        });
        return result;
    }

    /**
     * 放大
     */
    public static AnimatorSet scaleUp(final View v, AnimatorListenerAdapter listener) {
        // Scales both axes from 1 to 1.2 about the view's pivot; scaleDown reverses this.
        AnimatorSet result = new AnimatorSet();
        result.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", new float[]{1f, 1.2f}),
                ObjectAnimator.ofFloat(v, "scaleY", new float[]{1f, 1.2f}));
        result.setDuration(300);
        result.addListener(listener);
        return result;
    }
    /**
     * 缩小
     */
    public static AnimatorSet scaleDown(final View v, AnimatorListenerAdapter listener) {
        AnimatorSet result = new AnimatorSet();
        result.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", new float[]{1.2f, 1f}),
                ObjectAnimator.ofFloat(v, "scaleY", new float[]{1.2f, 1f}));
        result.setDuration(300);
        result.addListener(listener);
        return result;
    }
    /**
     * 比较first与second的重叠面积和first与third的重叠面积的大小
     * @param third 这是第三个view 的rect
     * @return  [first与second的重叠面积<=first与third的重叠面积, return 1, else 0]
     */
    public static int compareOverlapArea(Rect first, Rect second, Rect third) {
        // When first and second meet, first.intersect replaces first with the overlap, so the
        // caller's rect is changed. The copy taken beforehand keeps the original for the
        // comparison with third. For example, first (0,0,10,10) with second (5,0,15,10) gives 50,
        // and third (0,0,4,10) gives 40, so the result is 0. With no overlap at all, 0 <= 0
        // returns 1.
        int result = 0;
        Rect _f = new Rect(first);
        int firstResult  = first.intersect(second) ? first.width() * first.height(): 0;
        int secondResult = _f.intersect(third)     ? _f.width() * _f.height(): 0;
        return firstResult <= secondResult ? 1: result;
    }

    /**
     * 平移动画
     * @param v 需要移动的目标
     * @param startPoint 开始位置
     * @param endPoint 结束位置
     * @return 返回动画对象
     */
    public static AnimatorSet translateTo(View v, Point startPoint, Point endPoint) {

        // Animates translationX and translationY from the start coordinates to the end
        // coordinates; no listener is attached.
        AnimatorSet result = new AnimatorSet();
        result.playTogether(
                ObjectAnimator.ofInt(v, "translationX", new int[]{startPoint.x, endPoint.x}),
                ObjectAnimator.ofInt(v, "translationY", new int[]{startPoint.y, endPoint.y})
        );

        result.setDuration(300);
        return result;
    }
}
