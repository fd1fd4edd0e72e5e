/*
 * Shows a short top-of-screen banner announcing that a user reached a new level, with a light
 * sweep animated across it. showBanner first tears down any previous banner, then inflates and
 * fills the layout. It picks the big treasure icon from TreasureBadgeCache for the medal level and
 * shows a 344 x 26 dp popup. Two timed callbacks follow: dismissal at 5 s and the flash at 300 ms.
 * dismissBanner cancels the animation and clears both callbacks from the shared handler.
 */
package com.yy.mobile.ui.truelove;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.UiHandler;

public class TreasureUpgradeBanner {

    private PopupWindow popupWindow;

    private ViewGroup contentView;

    /**
     * Holds only the latest animator; dismissBanner cancels that one.
     */
    private ValueAnimator slideAnimator;

    private Handler handler = new UiHandler();

    // 闪光动画宽
    private final float flashWidth = DensityUtil.dpToPx(85, AppConfig.getInstance().getContext());
    private ImageView flashImage;
    // 闪光位图
    private Bitmap flashBitmap = BitmapFactory.decodeResource(AppConfig.getInstance().getContext().getResources(), R.drawable.light_gold);

    /**
     * Calling this again while a banner is up replaces it; dismissBanner runs first and cancels
     * the old timers and animation.
     */
    public void showBanner(ViewGroup parentView, Context context, String uname, int level, int medalLevel) {
        dismissBanner();
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.treasure_up_breadcasd, parentView, false);
        flashImage = (ImageView) contentView.findViewById(R.id.iv_flash_light);
        TextView name = (TextView) contentView.findViewById(R.id.name);
        TextView level1 = (TextView) contentView.findViewById(R.id.level);
        ImageView treasureLevel = (ImageView) contentView.findViewById(R.id.treasure_level);
        name.setText(uname);
        level1.setText("升级至Lv" + level + ", 主播获得");
        // Medal levels with no icon mapping get resource 0, which leaves the image empty.
        treasureLevel.setImageResource(TreasureBadgeCache.getInstance().getTreasureBigIconRes(medalLevel));
        popupWindow = new PopupWindow(contentView, (int) DensityUtil.dpToPx(344, context), (int) DensityUtil.dpToPx(26, context));
        int tmpX = 0, tmpY = 0;
        int orientation = context.getResources().getConfiguration().orientation;
        // For orientations other than landscape or portrait, both offsets stay 0.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tmpX = (int) DensityUtil.dpToPx(8, context);
            tmpY = (int) DensityUtil.dpToPx(67, context);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            tmpX = (int) DensityUtil.dpToPx(8, context);
            tmpY = (int) DensityUtil.dpToPx(69, context);
        }

        popupWindow.showAtLocation(parentView, Gravity.TOP | Gravity.LEFT, tmpX, tmpY);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissBanner();
            }
        }, 5000);
        // 启动闪亮动画
        handler.postDelayed(startFlashRunnable, 300);
    }


    /**
     * Moves the flash image from 0 to measured width minus flashWidth over 800 ms. With a 1032 px
     * banner and a 255 px flash, the range is 0 to 777.
     */
    Runnable startFlashRunnable = new Runnable() {
        @Override
        public void run() {

            startAnimator(800, new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            setFlashX((float) animation.getAnimatedValue());
                        }
                    },
                    new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (flashImage != null) {
                                flashImage.setVisibility(View.VISIBLE);
                                flashImage.setImageBitmap(flashBitmap);
                            }

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            // ValueAnimator.cancel also calls onAnimationEnd, so dismissing
                            // mid-sweep hides the flash too.
                            if (flashImage != null) {
                                flashImage.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }, 0, (contentView.getMeasuredWidth() - flashWidth));
        }
    };
    /**
     * Each call builds a new animator and overwrites slideAnimator; the values are passed straight
     * to ofFloat.
     */
    private void startAnimator(long duration, ValueAnimator.AnimatorUpdateListener animatorUpdateListener, Animator.AnimatorListener animatorListener, float... values) {
        slideAnimator = ValueAnimator.ofFloat(values).setDuration(duration);
        slideAnimator.addUpdateListener(animatorUpdateListener);
        slideAnimator.addListener(animatorListener);
        slideAnimator.start();
    }

    private void setFlashX(float x) {
        if (flashImage != null) {
            flashImage.setTranslationX(x);
        }
    }

    /**
     * The popup reference is kept after dismiss, and removing every handler callback drops both
     * the pending dismiss and the pending flash start.
     */
    public void dismissBanner() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }

        handler.removeCallbacksAndMessages(null);
    }

}
