package com.yy.mobile.ui.likelamp.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.mobile.ui.utils.AbstractViewController;

/**
 * The tip telling the user that the like lamps were updated, shown in the room over the lamp entry until it is
 * hidden.
 */
public class LampTipsController extends AbstractViewController {

    /** Makes the tip in the container (the host view when there is none) the first time. */
    public void attachTo(View hostView, ViewGroup container) {
        if (getRootView() == null) {
            create(null, container != null ? container : (ViewGroup) hostView);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView tip = new TextView(inflater.getContext());
        tip.setText("点赞灯有更新啦");
        tip.setTextColor(Color.WHITE);
        tip.setBackgroundColor(0xCC000000);
        tip.setGravity(Gravity.CENTER);
        tip.setPadding(24, 12, 24, 12);
        return tip;
    }

    /** The room's view was hidden or shown again: the tip goes with it. */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (!visible) {
            hide();
        }
    }
}
