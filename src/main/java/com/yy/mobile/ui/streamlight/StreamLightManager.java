/*
 * Manages at most one small combo view at a time and ties it to held-back task-completion tips.
 * The singleton registers itself with ICoreManagerBase so its @CoreEvent methods receive gift UI,
 * combo and cavalier events, and destroy unregisters it and clears the singleton. showCombo
 * attaches a new SmallComboView with a slide-in, hideCombo and resumeCombo toggle its visibility,
 * and removeCombo dismisses it. While the combo is shown, a pending tip key is held and its
 * scheduled tip is cancelled. When the combo finishes, hides or is removed, the key is sent once
 * and cleared.
 */
package com.yy.mobile.ui.streamlight;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.gift.IGiftUIListener;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.cavalier.ICavalierClient;
import com.garvato.core.gift.GiftComboType;
import com.garvato.core.gift.IGiftComboClient;

public class StreamLightManager {

    private SmallComboView smallComboView = null;
    private ViewGroup container;
    /**
     * Shared across showCombo calls: each call adds the same two alignment rules again and
     * overwrites the margins.
     */
    private RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    private static StreamLightManager instance;
    private AnimatorSet animatorSet = new AnimatorSet();
    private ObjectAnimator translationAnimator;
    private AccelerateInterpolator interpolator = new AccelerateInterpolator();
    private boolean isComboShown = false;
    private String pendingTaskKey; // 连击显示期间暂存的任务完成提示key，连击结束后再显示

    private StreamLightManager() {
        ICoreManagerBase.addClient(this);
    }

    public static StreamLightManager getInstance() {
        // destroy sets instance to null, so the next call builds a new manager that registers
        // itself again.
        if (instance == null) {
            instance = new StreamLightManager();
        }
        return instance;
    }

    public void showCombo(int rightMargin,int bottomMargin, ViewGroup container) {
        // Any earlier view is detached and dropped, so every call builds a new SmallComboView with
        // a fresh countdown.
        if (this.container != null && smallComboView != null ) {
            this.container.removeView(smallComboView);
            smallComboView = null;
        }
        this.container = container;
        if (this.container != null) {
            if (smallComboView == null) {
                smallComboView = new SmallComboView(this.container.getContext());
            }
            smallComboView.setVisibility(View.VISIBLE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Margins arrive in dp and are converted to pixels using the app context.
            layoutParams.rightMargin = (int)(DensityUtil.dpToPx((float)rightMargin,AppConfig.getInstance().getAppContext()));
            layoutParams.bottomMargin = (int)DensityUtil.dpToPx((float)bottomMargin,AppConfig.getInstance().getAppContext());
            this.container.addView(smallComboView,layoutParams);
            // Slides the view in from 71 dp to the right back to its laid-out position over 300
            // ms, speeding up as it goes.
            translationAnimator = ObjectAnimator.ofFloat(smallComboView, "translationX", DensityUtil.dpToPx(71, AppConfig.getInstance().getAppContext()),0 );
            translationAnimator.setInterpolator(interpolator);
            translationAnimator.setStartDelay(0);
            translationAnimator.setDuration(300);
            animatorSet.play(translationAnimator);
            animatorSet.start();
        }
        // The flag is set even when container is null and no view was added.
        isComboShown = true;
        // If a tip key is already pending, showing the combo cancels its scheduled tip.
        removeDelayedTips();
    }

    public void removeCombo() {
        if (this.container != null && smallComboView != null ) {
            // dismiss stops the countdown and detaches the view. The reference is kept, so
            // isComboFinished afterwards reads its isFinished value of true.
            smallComboView.dismiss();
            this.container.removeView(smallComboView);
            isComboShown = false;
        }
        showPendingTips();
    }

    public boolean isComboFinished() {
        // If no view was ever created, the combo counts as finished.
        return smallComboView != null ? smallComboView.isFinished : true;
    }

    public void setComboClickListener(View.OnClickListener clickListener) {
        if (smallComboView != null) {
            smallComboView.setClickListener(clickListener);
        }
    }

    public void destroy() {
        ICoreManagerBase.removeClient(this);
        animatorSet.end();
        removeCombo();
        // Clearing the singleton makes later getInstance calls create a new manager instead of
        // returning this unregistered one.
        instance = null;
    }


    public void hideCombo() {
        if (smallComboView != null) {
            // The hidden state is announced only on a change from visible to gone, so repeated
            // hides do not announce it again.
            if (smallComboView.getVisibility() == View.VISIBLE) {
                smallComboView.setVisibility(View.GONE);
                ICoreManagerBase.notifyClients(IGiftComboClient.class, "onGiftComboTypeState", false, GiftComboType.SMALL);
            }
            isComboShown = false;
        }
        showPendingTips();
    }

    public void resumeCombo() {
        if (smallComboView != null) {
            // A dismissed view has isShowing false and is not brought back.
            if (smallComboView.getVisibility() != View.VISIBLE && smallComboView.isShowing) {
                smallComboView.setVisibility(View.VISIBLE);
                isComboShown = true;
                ICoreManagerBase.notifyClients(IGiftComboClient.class, "onGiftComboTypeState", true, GiftComboType.SMALL);
            }
            // Runs on any resume that has a view, and holds back a pending tip while the combo is
            // shown.
            removeDelayedTips();
        }
    }

    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onHideImmediately() {
        hideCombo();
        if (animatorSet != null) {
            // Cancels a slide-in that is still running after the view is hidden.
            if (animatorSet.isRunning()) {
                animatorSet.cancel();
            }
        }
    }

    public void restartCountdown() {
        if(smallComboView != null) {
            smallComboView.restartCountdown();
        }
    }

    /**
     * 连击结束后显示暂存的任务完成提示。
     */
    @CoreEvent(coreClientClass = IGiftComboClient.class)
    public void onComboFinish() {
        isComboShown = false;
        showPendingTips();
    }

    @CoreEvent(coreClientClass = ICavalierClient.class)
    public void onTaskFinishDelayTips(String key) {
        if(!StringUtils.isEmpty(key)) {
            // Only the keys "32" and "256" are held, and other keys are ignored. A new key
            // replaces any earlier pending one.
            if(key.equals("32")||key.equals("256")) {
                Logger2.info(this, "onTaskFinishDelayTips-- key=" + key);
                pendingTaskKey = key;
                removeDelayedTips();
            }
        }
    }

    private void removeDelayedTips(){
        // The scheduled tip is removed only while the combo is shown. The key itself stays pending
        // until showPendingTips sends it.
        if(isComboShown && !StringUtils.isEmpty(pendingTaskKey)){
            ICoreManagerBase.notifyClients(ICavalierClient.class, "onRemoveSendTaskTipsRunnable");
        }
    }

    private void showPendingTips(){
        // Clearing the key after sending means each held tip is shown only once, however many
        // hide, remove or finish events follow.
        if(!StringUtils.isEmpty(pendingTaskKey)) {
            ICoreManagerBase.notifyClients(ICavalierClient.class, "onShowTaskFinishTips", pendingTaskKey);
            pendingTaskKey = null;
        }
    }

    public boolean isComboShownState(){
        return isComboShown;
    }
}
