/*
 * Shows a banner that grows open, holds for about five seconds and slides away, while a text line
 * slides in to its centre and a channel label fades in and out. startAnimation rebuilds three
 * AnimatorSets (banner, text, label) from the current measured sizes and plays them together
 * inside playingAnimator, which stopAnimation or a later startAnimation can end. The setters
 * change text and backgrounds between runs, and the banner's end listener hides the whole layout
 * when its slide-out finishes.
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

public class AirplaneBCLinearLayout extends LinearLayout {
    private AnimatorSet layoutAnimator;
    private AnimatorSet infoAnimator;
    private AnimatorSet sidAnimator;
    private AnimatorSet playingAnimator;
    private LinearLayout bannerLayout;
    private TextView infoText;
    private TextView sidText;

    public AirplaneBCLinearLayout(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // The layout is inflated without a parent and measured with unspecified specs (0, 0), so
        // bannerLayout has a measured size before any real layout pass; buildLayoutAnim relies on
        // this on the first run.
        LinearLayout inflater = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_airplane_bc, null);
        inflater.measure(0, 0);
        addView(inflater, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bannerLayout = (LinearLayout) findViewById(R.id.ll_airplane_bc);
        infoText = (TextView) findViewById(R.id.tv_airplane_bc_info);
        sidText = (TextView) findViewById(R.id.tv_airplane_bc_sid);

        layoutAnimator = new AnimatorSet();
        infoAnimator = new AnimatorSet();
        sidAnimator = new AnimatorSet();
    }

    private void buildLayoutAnim() {
        // buildLayoutAnim runs before buildTxtAnim in startAnimation, so this is the size from the
        // previous measure pass.
        final int measuredHeight = bannerLayout.getMeasuredHeight();
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bannerLayout.getLayoutParams();
        ValueAnimator va = ValueAnimator.ofInt(0, measuredHeight);
        va.setDuration(160l);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // lp is the banner's own LayoutParams object, so setting its height and requesting
                // layout grows the banner from 0 to its measured height over 160 ms.
                lp.height = ((Integer) animation.getAnimatedValue()).intValue();
                bannerLayout.requestLayout();
            }
        });
        // Timeline: the height grow starts at 0 ms. This 8 dp shift right waits 5000 ms and lasts
        // 160 ms. The slide to minus 80% of the width then runs from 5160 to 6640 ms, ending at
        // -400 px for a 500 px banner.
        ObjectAnimator slideLeftAnim = ObjectAnimator.ofFloat(bannerLayout, "translationX", 0.0f, DensityUtil.dip2px(8.0F, this.getContext()));
        slideLeftAnim.setDuration(160L);
        ObjectAnimator slideRightAnim = ObjectAnimator.ofFloat(bannerLayout, "translationX", DensityUtil.dip2px(8.0F, this.getContext()), -(bannerLayout.getMeasuredWidth() * 0.8f));
        slideRightAnim.setDuration(1480L);
        slideLeftAnim.setStartDelay(5000l);

        layoutAnimator = new AnimatorSet();
        layoutAnimator.play(slideRightAnim).after(slideLeftAnim);
        layoutAnimator.play(va).with(slideLeftAnim);

        layoutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                bannerLayout.setVisibility(VISIBLE);
                // Clears the offset left by a previous run's slide-out.
                bannerLayout.setTranslationX(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // startAnimation sets the layout VISIBLE again before the next run.
                bannerLayout.setVisibility(INVISIBLE);
                setVisibility(INVISIBLE);
            }
        });
    }

    private void buildTxtAnim() {
        bannerLayout.measure(0, 0);//to access exact size of the view
        infoText.measure(0, 0);
        // Moves the text from the banner's right edge to its centre: with a 600 px banner and 200
        // px text, it goes from 600 to 300 - 100 = 200 over 1360 ms.
        ObjectAnimator slideLeftAnim = ObjectAnimator.ofFloat(infoText, "translationX", bannerLayout.getMeasuredWidth(), (bannerLayout.getMeasuredWidth()) / 2 - infoText.getMeasuredWidth() / 2);
        slideLeftAnim.setDuration(1360L);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(infoText, "alpha", 1.0f, 0.0f);
        alphaAnim.setDuration(240l);
        alphaAnim.setStartDelay(5120l);

        infoAnimator = new AnimatorSet();
        infoAnimator.play(slideLeftAnim).with(alphaAnim);
        infoAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The delay is read when the set starts, so it is the 640 ms that startAnimation
                // sets after building. The runnable then puts the text back at the right edge,
                // visible and opaque, undoing the previous run's fade and end listener.
                infoText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!Logger2.isLogLevelAboveVerbose())
                            Logger2.verbose(this, "wwd AirplaneBCLinearLayout buildTxtAnim postDelayed()", new Object[0]);
                        infoText.setTranslationX(bannerLayout.getMeasuredWidth());
                        infoText.setVisibility(VISIBLE);
                        infoText.setAlpha(1.0f);
                    }
                }, infoAnimator.getStartDelay());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                infoText.setVisibility(INVISIBLE);
            }
        });
    }

    private void buildSidAnim() {
        ObjectAnimator fadeinAnim = ObjectAnimator.ofFloat(sidText, "alpha", 0.0f, 1.0f);
        fadeinAnim.setDuration(160l);
        ObjectAnimator fadeoutAnim = ObjectAnimator.ofFloat(sidText, "alpha", 1.0f, 0.0f);
        fadeoutAnim.setDuration(280l);
        fadeoutAnim.setStartDelay(5000l);

        sidAnimator = new AnimatorSet();
        sidAnimator.play(fadeinAnim).with(fadeoutAnim);
        sidAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // sidAnimator gets no start delay in this class, so the AnimatorSet default of 0
                // applies and this reset runs on the next message loop pass.
                sidText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!Logger2.isLogLevelAboveVerbose())
                            Logger2.verbose(this, "wwd AirplaneBCLinearLayout buildSidAnim postDelayed()", new Object[0]);
                        sidText.setAlpha(0.0f);
                        sidText.setVisibility(VISIBLE);
                    }
                }, sidAnimator.getStartDelay());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                sidText.setVisibility(INVISIBLE);
            }
        });
    }

    public void startAnimation() {
        if (layoutAnimator != null) {
            // Listeners are removed before end() so that ending an old run does not fire end
            // callbacks that would hide the banner, text or layout during the new run.
            layoutAnimator.removeAllListeners();
            layoutAnimator.end();
        }
        if (infoAnimator != null) {
            infoAnimator.removeAllListeners();
            infoAnimator.end();
        }
        if (sidAnimator != null) {
            sidAnimator.removeAllListeners();
            sidAnimator.end();
        }
        if (playingAnimator != null && playingAnimator.isRunning()) {
            playingAnimator.removeAllListeners();
            playingAnimator.end();
        }
        setVisibility(VISIBLE);
        // The sets are rebuilt on every call because the slide distances depend on sizes measured
        // now, after setTxtInfo may have changed the text width.
        buildLayoutAnim();
        buildTxtAnim();
        buildSidAnim();
        // The text is delayed 640 ms relative to the banner and label.
        infoAnimator.setStartDelay(640l);
        playingAnimator = new AnimatorSet();
        playingAnimator.play(layoutAnimator).with(infoAnimator).with(sidAnimator);
        playingAnimator.start();
    }


    public void setTxtInfo(SpannableString ss) {
        infoText.setText(ss);
    }

    public void setSid(long sid) {
        sidText.setText("频道: " + sid);
    }

    public void setHengFuBg(int resId) {
        bannerLayout.setBackgroundResource(resId);
    }

    public void setSidBg(int resId) {
        sidText.setBackgroundResource(resId);
    }

    public void stopAnimation() {
        // The child listeners stay attached here, so their end callbacks hide the banner and texts
        // before the layout is set GONE.
        if (playingAnimator != null && playingAnimator.isRunning()) {
            playingAnimator.end();
        }
        setVisibility(GONE);
    }
}
