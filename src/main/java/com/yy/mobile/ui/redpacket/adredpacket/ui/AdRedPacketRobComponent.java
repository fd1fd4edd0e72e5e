/*
 * Shows the first page of an ad red packet: one rob button on the red-packet background, with the
 * packet name as its title. A tap sends a statistics event, then stops if a grab is in progress or
 * the network or login check fails. Otherwise it starts an endless 3D spin and calls
 * requestGrabAd. isGrabbing follows the animation, true from its start callback until its end
 * callback. The spin is cleared on a grab result, on a grab reset and when the view is destroyed.
 * The skin config can replace the page background and the button image.
 */
package com.yy.mobile.ui.redpacket.adredpacket.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.ui.widget.Rotate3dAnimation;
import com.yy.mobile.util.StringUtils;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.redpacket.AdSkinConfig;
import com.garvato.core.redpacket.GrabRedPacketInfo;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.io.File;

public class AdRedPacketRobComponent extends AdRedPacketTemplate implements View.OnClickListener {
    public static final String TAG19 = "AdRedPacketRobComponent";

    Button robButton;

    @Override
    protected View createContentView(LayoutInflater inflater, RelativeLayout root, @Nullable Bundle savedInstanceState) {
        //root background
        rootView.setBackgroundResource(R.drawable.adredpacket_bg);

        //center button
        robButton = (Button) inflater.inflate(R.layout.adredpacket_template_common, root, false);
        // The inflated layout root is the button itself, and it is returned as the whole content
        // view.
        robButton.setOnClickListener(this);
        return robButton;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated so the logo and title views exist. The top margins, 21
        // and 7 converted by toPixels, apply only when the views sit in a RelativeLayout.
        if (logoView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) logoView.getLayoutParams()).topMargin = toPixels(21); //logo margin top
        }
        if (titleView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).topMargin = toPixels(7); //title margin top
        }
        //limit title length
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(24);
        // A TextView applies its filters inside setText, so the filter is set before the name. A
        // packet name longer than 24 characters is cut to its first 24.
        titleView.setFilters(filters);
        //title text
        if (packetInfo != null && !StringUtils.isEmpty(packetInfo.name)) {
            titleView.setText(packetInfo.name);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onSkinApplied(String skinDir, AdSkinConfig cfg) {
        //page background
        if (!StringUtils.isEmpty(cfg.background2)) {
            ImageLoader.loadBitmap(getActivity(), skinDir + File.separator + cfg.background2, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoadFailed(Exception e) {
                }

                @Override
                public void onLoadSuccess(Bitmap data) {
                    // Load failures are ignored, so the backgrounds set in createContentView and
                    // the layout stay in place.
                    ViewUtils.setBackgroundCompat(rootView, new BitmapDrawable(getResources(), data));

                }
            });
        }
        //button
        if (!StringUtils.isEmpty(cfg.button1)) {
            ImageLoader.loadBitmap(getActivity(), skinDir + File.separator + cfg.button1, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoadFailed(Exception e) {
                }

                @Override
                public void onLoadSuccess(Bitmap data) {
                    ViewUtils.setBackgroundCompat(robButton, new BitmapDrawable(getResources(), data));
                }
            });
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The repeating animation is cleared before super tears the view down.
        if (robButton != null) {
            robButton.clearAnimation();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v == robButton) {

            // The event is sent before the checks, so every tap on the button is counted, even one
            // that is then ignored.
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51040", "0002");

            if (isGrabbing) {
                return;
            }
            if (!checkNetToast()) {
                return;
            }
            if (!checkLogin()) {
                return;
            }
            // The spin starts before requestGrabAd, and its start callback sets isGrabbing, which
            // blocks further taps.
            pageStat.shouldReport = false;
            //start animation
            startRotateAnimation();
            requestGrabAd();
        }
    }

    @Override
    protected void handleGrabResult(GrabRedPacketInfo rpi) {
        super.handleGrabResult(rpi);
        if (robButton != null) {
            // clearAnimation ends the running animation, and its end callback resets isGrabbing,
            // so the button accepts taps again.
            robButton.clearAnimation();
        }
    }

    @Override
    protected void onGrabReset() {
        super.onGrabReset();
        // A reset clears the spin the same way a result does, which also brings isGrabbing back to
        // false.
        if (robButton != null) {
            robButton.clearAnimation();
        }
    }

    @SuppressWarnings("deprecation")
    private void startRotateAnimation() {
        // Pivots at the button's center, for example (100, 50) for a 200 by 100 button, with a
        // depth of 20. Each turn takes 1000 ms, and a repeat count of Integer.MAX_VALUE keeps it
        // spinning until it is cleared.
        Rotate3dAnimation an = new Rotate3dAnimation(0, 360, robButton.getWidth() / 2, robButton.getHeight() / 2, 20.0f, false);
        an.setDuration(1000);
        an.setRepeatCount(Integer.MAX_VALUE);
        an.setRepeatMode(-1);
        an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isGrabbing = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isGrabbing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        robButton.startAnimation(an);
    }
}
