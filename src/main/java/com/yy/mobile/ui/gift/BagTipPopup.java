package com.yy.mobile.ui.gift;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.util.DensityUtil;

/**
 * The tip in the gift panel that tells a user the free gifts are in the bag, centred over the
 * balance view in portrait and at the left in full screen.
 */
public class BagTipPopup extends AbstractViewController {

    private int arrowCenterX = -1;
    private boolean isFullScreen = false;

    public void setArrowCenterX(int x) {
        arrowCenterX = x;
        place(isFullScreen);
    }

    public boolean isHidden() {
        return !isShowing();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView tip = new TextView(getContext());
        tip.setText("免费礼物都在背包里");
        tip.setTextColor(Color.WHITE);
        tip.setTextSize(12);
        int padding = (int) DensityUtil.dip2px(6, getContext());
        tip.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(204, 0, 0, 0));
        background.setCornerRadius(padding);
        tip.setBackground(background);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = (int) DensityUtil.dip2px(44, getContext());
        tip.setLayoutParams(params);
        return tip;
    }

    @Override
    protected void onViewCreated(View view, Bundle savedInstanceState) {
        place(false);
    }

    @Override
    public void onOrientationChanged(boolean fullScreen) {
        isFullScreen = fullScreen;
        place(fullScreen);
    }

    private void place(final boolean fullScreen) {
        final View tip = rootView;
        if (tip == null) {
            return;
        }
        tip.post(new Runnable() {
            @Override
            public void run() {
                tip.setTranslationX(fullScreen || arrowCenterX < 0 ? 0 : Math.max(0, arrowCenterX - tip.getWidth() / 2));
            }
        });
    }
}
