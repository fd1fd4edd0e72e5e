/*
 * Fades a nickname notice in over 800 ms, holds it for 2500 ms, then fades it out over 800 ms. The
 * notice is a separately inflated layout, contentView, which getRootView hands out for placement
 * in a RelativeLayout. showSubscription fills in the name and starts the fade-in. The fade-in's
 * end listener posts hideRunnable on a main-looper handler, and that runnable runs the fade-out.
 * Margins depend on mic mode, and both showing and hiding happen only while a user is logged in.
 * resetView and cancelAll cancel the pending hide and restore the view's alpha and visibility;
 * only cancelAll also stops the running animations.
 */
package com.yy.mobile.ui.basicfunction.livenotice;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicfunction.livenotice.model.SubscriptionInfo;
import com.yy.mobile.ui.basicfunction.livenotice.uicore.ILiveNoticeingListener;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.UiHandler;
import com.garvato.core.livepush.ILivePushCore;

public class LiveNoticeStreamView extends View {

    private ILiveNoticeingListener noticeListener;
    private Runnable hideRunnable = null;
    private Handler handler = null;
    private AnimatorSet fadeInSet = null;
    private AnimatorSet fadeOutSet = null;

    private ObjectAnimator fadeInAnimator = null;
    private ObjectAnimator fadeOutAnimator = null;
    private SubscriptionInfo subscriptionInfo;

    private ILivePushCore livePushCore;
    private TextView nickNameView;
    private Context context;

    public View contentView = null;
    private int topMargin = 0;
    private int micLeftMargin = 0;
    private int leftMargin = 0;
    private int noticeHeight = 0;

    private boolean isMicMode = false;
    /**
     * Milliseconds between the end of the fade-in and the start of the fade-out.
     */
    private long displayDuration = 2500; // 显示时长

    public LiveNoticeStreamView(Context context) {
        super(context);
        this.context = context;
        // Inflated without a parent, so it is not attached anywhere here; getRootView hands it out
        // for placement.
        contentView = LayoutInflater.from(context).inflate(R.layout.item_genaral_live_notice, null);
        nickNameView = (TextView) contentView.findViewById(R.id.tv_nick_name);

        // The dp values are turned into pixels once: 139 dp top and 7 dp left in normal mode, 2 dp
        // left in mic mode, and a 45 dp height.
        topMargin = DensityUtils.dip2px(this.context, 139);
        micLeftMargin = DensityUtils.dip2px(this.context, 2);
        leftMargin = DensityUtils.dip2px(this.context, 7);
        noticeHeight = DensityUtils.dip2px(this.context, 45);
        // Bound to the main looper so that hideRunnable and the animations run on the UI thread.
        handler = new UiHandler(Looper.getMainLooper());

        hideRunnable = new Runnable() {

            @Override
            public void run() {
                if (LoginUtil.isLogined()) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    lp.height = noticeHeight;
                    // In mic mode, the notice sits at the top edge with only a 2 dp left margin;
                    // otherwise it is pushed 139 dp down and 7 dp in.
                    if (isMicMode) {
                        lp.setMargins(micLeftMargin, 0, 0, 0);
                    } else {
                        lp.setMargins(leftMargin, topMargin, 0, 0);
                    }
                    contentView.setLayoutParams(lp);

                    // 透明
                    fadeOutAnimator = ObjectAnimator.ofFloat(contentView, "alpha", 1f, 0f);

                    if (fadeOutAnimator != null && contentView != null && fadeOutSet != null) {
                        fadeOutAnimator.setDuration(800);
                        fadeOutSet.playTogether(fadeOutAnimator);
                        fadeOutSet.start();
                        // Removes any other queued copies of this runnable so the fade-out is not
                        // started twice.
                        handler.removeCallbacks(this);
                    }
                }
            }
        };

        initAnimators();
    }

    /**
     * Changing the mode also hides any notice on screen and cancels its pending fade-out.
     */
    public void setMicMode(boolean isMicMode) {
        this.isMicMode = isMicMode;
        hideNotice();
    }

    @Override
    public View getRootView() {
        return contentView;
    }

    public void initAnimators() {
        if (fadeInSet == null)
            fadeInSet = new AnimatorSet();
        if (fadeOutSet == null)
            fadeOutSet = new AnimatorSet();

        // The notice starts hidden until showNotice runs.
        contentView.setVisibility(View.GONE);
    }

    public void showNotice() {
        if (LoginUtil.isLogined()) {

            // After an earlier fade-out, the notice is still VISIBLE at alpha 0; it is set to GONE
            // here, and onAnimationStart makes it visible again.
            if (contentView.getVisibility() == View.VISIBLE) {
                contentView.setVisibility(View.GONE);
            }
            if (fadeInSet == null) {
                fadeInSet = new AnimatorSet();
            }
            if (fadeOutSet == null) {
                fadeOutSet = new AnimatorSet();
            }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            lp.height = noticeHeight;
            if (isMicMode) {
                lp.setMargins(micLeftMargin, 0, 0, 0);
            } else {
                lp.setMargins(leftMargin, topMargin, 0, 0);
            }
            contentView.setLayoutParams(lp);

            // A fresh animator is built on each call, so each show gets its own end listener that
            // posts a hide.
            fadeInAnimator = ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f);
            fadeInAnimator.setDuration(800);

            fadeInAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                    if (contentView != null)
                        contentView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // The hide is scheduled only once the fade-in has finished, so the 2500 ms
                    // hold begins after the notice is fully opaque.
                    if (contentView != null && handler != null)
                        handler.postDelayed(hideRunnable, displayDuration);
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }
            });
            fadeInSet.playTogether(fadeInAnimator);
            fadeInSet.start();
        }
    }

    public void hideNotice() {
        resetView();
    }

    /**
     * Cancels the pending fade-out and puts the notice back to hidden, fully opaque and
     * untranslated, but it does not stop an animation already running.
     */
    public void resetView() {
        if (handler != null)
            handler.removeCallbacks(hideRunnable);
        contentView.setVisibility(View.GONE);
        contentView.setAlpha(1f);
        contentView.setTranslationX(0f);
        contentView.setTranslationY(0f);
    }

    public void cancelAll() {
        hideNotice();
        resetView();
        // Listeners are removed before cancel, because cancelling would otherwise call
        // onAnimationEnd and post the hide again.
        if (fadeInSet != null) {
            fadeInSet.removeAllListeners();
            fadeInSet.cancel();
        }
        if (fadeOutSet != null) {
            fadeOutSet.removeAllListeners();
            fadeOutSet.cancel();
        }
        if (fadeInAnimator != null) {
            fadeInAnimator.removeAllListeners();
            fadeInAnimator.cancel();
        }
        if (fadeOutAnimator != null) {
            fadeOutAnimator.removeAllListeners();
            fadeOutAnimator.cancel();
        }
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    public void setSubcripInfo(SubscriptionInfo subMicNotice) {
        this.subscriptionInfo = subMicNotice;
    }

    public void setLiveNoticeingListener(ILiveNoticeingListener noticeListener) {
        this.noticeListener = noticeListener;
    }

    /**
     * A null subscription is ignored and nothing is shown.
     */
    public void showSubscription(SubscriptionInfo subMicNotice) {
        if (subMicNotice != null) {
            setSubcripInfo(subMicNotice);
            setDisplayName(subMicNotice);
            showNotice();
        }
    }

    /**
     * Uses stageName and falls back to liveName when it is empty; for example, a 10-character name
     * is shown as its first 7 characters followed by "...". If both names are empty, the previous
     * text stays.
     */
    public void setDisplayName(SubscriptionInfo notice) {
        if (nickNameView != null && notice != null) {
            String originName = notice.stageName;
            if (StringUtils.isEmpty(originName))
                originName = notice.liveName;

            if (!StringUtils.isEmpty(originName)) {
                if (originName.length() > 7) {
                    originName = originName.substring(0, 7) + "...";
                }
                nickNameView.setText(originName);
            }
        }
    }
}
