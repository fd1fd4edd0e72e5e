package com.yy.mobile.ui.gift.guid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.mobile.util.DensityUtil;

/**
 * The bubble the gift icon's guides show their text in, just above the icon.
 */
class GuideTips {

    static TextView create(Context context, String text) {
        TextView tip = new TextView(context);
        tip.setText(text);
        tip.setTextColor(Color.WHITE);
        tip.setTextSize(12);
        int padding = (int) DensityUtil.dip2px(8, context);
        tip.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(204, 255, 102, 0));
        background.setCornerRadius(padding);
        tip.setBackground(background);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.bottomMargin = (int) DensityUtil.dip2px(56, context);
        params.rightMargin = (int) DensityUtil.dip2px(10, context);
        tip.setLayoutParams(params);
        return tip;
    }

    static void place(View tip, boolean isLandscape) {
        if (tip != null && tip.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) tip.getLayoutParams()).bottomMargin =
                    (int) DensityUtil.dip2px(isLandscape ? 48 : 56, tip.getContext());
            tip.requestLayout();
        }
    }
}
