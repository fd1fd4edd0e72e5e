/*
 * Shows the broadcast banner. A background strip expands, holds for about five seconds, nudges
 * right and then slides out to the left. Meanwhile the message text slides in from the right to
 * the centre, and the channel label fades in and out. The layout is inflated once, and setters
 * fill in the text and backgrounds. startAnim rebuilds three AnimatorSets (strip, text and
 * channel) from the current measured sizes and runs them together under one parent set; end
 * listeners hide the pieces and the whole banner, and stopAnim ends the run early and sets the
 * banner GONE.
 */
package com.yy.mobile.ui.fullservicebroadcast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;

/**
 * 全服直播横幅动画。
 */

public class BroadcastLinearLayout extends LinearLayout {

    /**
     * The background strip; its layout height and translationX are animated.
     */
    private LinearLayout hengfuLayout;

    private TextView infoText;

    private TextView sidText;

    private int textType = 0;

    public BroadcastLinearLayout(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflated without a parent and measured with 0 specs, which MeasureSpec reads as
        // UNSPECIFIED with size 0, so the children have natural sizes before the first layout
        // pass.
        LinearLayout totalBanner = (LinearLayout) LayoutInflater.from(
                getContext()).inflate(R.layout.layout_boardcast_all, null);
        totalBanner.measure(0, 0);
        addView(totalBanner, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // findViewById searches the child that was just added, so these lookups must come after
        // addView.
        hengfuLayout = (LinearLayout) findViewById(R.id.ll_boardcast_bc);
        infoText = (TextView) findViewById(R.id.tv_boardcast_bc_info);
        sidText = (TextView) findViewById(R.id.tv_boardcast_bc_sid);
        // Placeholders only; startAnim replaces all three before building them.
        hengfuAnimSet = new AnimatorSet();
        txtAnimSet = new AnimatorSet();
        sidAnimSet = new AnimatorSet();
    }

    private AnimatorSet hengfuAnimSet;

    private AnimatorSet txtAnimSet;

    private AnimatorSet sidAnimSet;

    /**
     * Parent set that starts the other three together; null until the first startAnim.
     */
    private AnimatorSet mainAnimSet;

    private void buildHengfuAnim() {
        // ll_boardcast_bc 纵向展开
        int heightMax = hengfuLayout.getMeasuredHeight();
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hengfuLayout
                .getLayoutParams();
        // Grows the strip from 0 to full height in 160 ms by rewriting the layout height on each
        // frame; requestLayout is what makes each new height take effect.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, heightMax);
        valueAnimator.setDuration(160);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.height = (Integer) animation.getAnimatedValue();
                hengfuLayout.requestLayout();
            }
        });

        // ll_boardcast_bc 横向平移后向左滑出
        ObjectAnimator objectAnimatorForShow = ObjectAnimator.ofFloat(
                hengfuLayout,
                "translationX",
                new float[]{0,
                        DensityUtil.dpToPx(8.0f, getContext())});
        objectAnimatorForShow.setDuration(160);
        // Slides from the 8 dp offset to 80% of the strip's width off to the left; a 900 px strip
        // ends at -720 px.
        ObjectAnimator objectAnimatorForHide = ObjectAnimator
                .ofFloat(hengfuLayout,
                        "translationX",
                        new float[]{
                                DensityUtil.dpToPx(8.0f, getContext()),
                                -hengfuLayout.getMeasuredWidth() * 0.8f});
        objectAnimatorForHide.setDuration(1480);
        objectAnimatorForShow.setStartDelay(5000);
        // Timeline inside this set: the expansion runs at once, the 8 dp nudge waits 5000 ms and
        // lasts 160 ms, and the slide-out then runs for 1480 ms, ending about 6640 ms after the
        // set starts.
        hengfuAnimSet.play(objectAnimatorForHide).after(objectAnimatorForShow);
        hengfuAnimSet.play(valueAnimator).with(objectAnimatorForShow);
        hengfuAnimSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Reset at start because a previous run left the strip hidden and shifted to the
                // left.
                hengfuLayout.setVisibility(VISIBLE);
                hengfuLayout.setTranslationX(0);
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "[buildHengfuAnim] onAnimationStart()", new Object[0]);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hengfuLayout.setVisibility(INVISIBLE);
                // The whole banner is hidden when the strip's set finishes, so this set's end is
                // the visible end of the banner.
                BroadcastLinearLayout.this.setVisibility(INVISIBLE);
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "[buildHengfuAnim] onAnimationEnd()", new Object[0]);
                }
            }
        });
    }

    private void buildTxtAnim() {
        // Measured with unspecified specs, so these are natural content widths rather than the
        // laid-out width.
        hengfuLayout.measure(0, 0);
        infoText.measure(0, 0);
        // The text moves from the strip's right edge to the centre in 1360 ms; a 900 px strip with
        // 400 px text gives 900 to 450 - 200 = 250 px, and integer division drops half pixels.
        ObjectAnimator objectAnimatorForShow = ObjectAnimator
                .ofFloat(
                        infoText,
                        "translationX",
                        new float[]{hengfuLayout.getMeasuredWidth(),
                                hengfuLayout.getMeasuredWidth() / 2
                                        - infoText.getMeasuredWidth() / 2});
        int width = hengfuLayout.getMeasuredWidth() / 2
                - infoText.getMeasuredWidth() / 2;
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[buildTxtAnim],ll_boardcast_bc_width::" +
                            hengfuLayout.getMeasuredWidth() + ",width::" + width + ",tv_boardcast_bc_info.getMeasuredWidth()::"
                            + infoText.getMeasuredWidth(),
                    new Object[0]);
        }
        objectAnimatorForShow.setDuration(1360);
        // The fade-out starts 5120 ms into this set and lasts 240 ms, alongside the slide-in.
        ObjectAnimator objectAnimatorForHide = ObjectAnimator.ofFloat(infoText,
                "alpha", new float[]{1.0f, 0.0f});
        objectAnimatorForHide.setDuration(240);
        objectAnimatorForHide.setStartDelay(5120);
        txtAnimSet.play(objectAnimatorForShow).with(objectAnimatorForHide);
        txtAnimSet.addListener(new AnimatorListenerAdapter() {


            @Override
            public void onAnimationStart(Animator animation) {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "[buildTxtAnim] onAnimationStart", new Object[0]);
                }
                // The delay is the set's start delay read when this callback runs, which is the
                // 640 ms set in startAnim; the runnable then resets position, visibility and
                // opacity.
                infoText.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        infoText.setTranslationX(hengfuLayout.getMeasuredWidth());
                        infoText.setVisibility(VISIBLE);
                        infoText.setAlpha(1);
                        if (!Logger2.isLogLevelAboveDebug()) {
                            Logger2.debug(this, "[buildTxtAnim] postDelayed()", new Object[0]);
                        }
                    }
                }, txtAnimSet.getStartDelay());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "[buildTxtAnim] onAnimationEnd", new Object[0]);
                }
                infoText.setVisibility(INVISIBLE);
            }
        });
    }

    private void buildSidAnim() {
        // Fades in over 160 ms, and the fade-out lasts 280 ms starting 5000 ms in; both begin
        // together within the set.
        ObjectAnimator objectAnimatorForShow = ObjectAnimator.ofFloat(sidText,
                "alpha", new float[]{0.0f, 1.0f});
        objectAnimatorForShow.setDuration(160);
        ObjectAnimator objectAnimatorForHide = ObjectAnimator.ofFloat(sidText,
                "alpha", new float[]{1.0f, 0.0f});
        objectAnimatorForHide.setDuration(280);
        objectAnimatorForHide.setStartDelay(5000);
        sidAnimSet.play(objectAnimatorForShow).with(objectAnimatorForHide);
        sidAnimSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "[buildSidAnim] onAnimationStart", new Object[0]);
                }
                // sidAnimSet has no start delay, so this runs on the next message and makes the
                // label visible at zero alpha, ready for the fade-in.
                sidText.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!Logger2.isLogLevelAboveDebug()) {
                            Logger2.debug(this, "[buildSidAnim] postDelayed()", new Object[0]);
                        }
                        sidText.setAlpha(0);
                        sidText.setVisibility(VISIBLE);
                    }
                }, sidAnimSet.getStartDelay());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "[buildSidAnim] onAnimationEnd", new Object[0]);
                }
                sidText.setVisibility(INVISIBLE);
            }
        });
    }

    public void startAnim() {
        if (hengfuAnimSet != null) {
            // Listeners are removed before end() so that the old sets' end callbacks, which hide
            // the strip, text and banner, do not hide the new run.
            hengfuAnimSet.removeAllListeners();
            hengfuAnimSet.end();
        }
        if (txtAnimSet != null) {
            txtAnimSet.removeAllListeners();
            txtAnimSet.end();
        }
        if (sidAnimSet != null) {
            sidAnimSet.removeAllListeners();
            sidAnimSet.end();
        }
        // The parent is ended only while it is running; its children were already ended above.
        if (mainAnimSet != null && mainAnimSet.isRunning()) {
            mainAnimSet.removeAllListeners();
            mainAnimSet.end();
        }
        setVisibility(VISIBLE);
        // Fresh sets are needed because each build method adds play nodes and a listener; reusing
        // a set would stack them.
        hengfuAnimSet = new AnimatorSet();
        txtAnimSet = new AnimatorSet();
        sidAnimSet = new AnimatorSet();
        buildHengfuAnim();
        buildTxtAnim();
        buildSidAnim();

        // Only the text set is delayed, so the text starts 640 ms after the strip and channel
        // label.
        txtAnimSet.setStartDelay(640);

        mainAnimSet = new AnimatorSet();
        mainAnimSet.play(hengfuAnimSet).with(txtAnimSet).with(sidAnimSet);
        mainAnimSet.start();
    }

    public void setTxtInfo(SpannableString txtInfo) {
        infoText.setText(txtInfo);
    }

    public void setSid(SpannableString txtInfo) {
        sidText.setText(txtInfo);
    }

    public void setSid(long sid) {
        sidText.setText("频道: " + sid);
    }

    public void setHengFuBg(int bgResId) {
        hengfuLayout.setBackgroundResource(bgResId);
    }

    public void setSidBg(int bgResId) {
        sidText.setBackgroundResource(bgResId);
    }

    public void stopAnim() {
        // end() jumps running animations to their final values and fires their end listeners,
        // which hide the strip, text and label; GONE then also takes the banner out of layout.
        if (mainAnimSet != null && mainAnimSet.isRunning()) {
            mainAnimSet.end();
        }
        setVisibility(GONE);
    }

    public void setTextType(int type) {
        this.textType = type;
    }

}
