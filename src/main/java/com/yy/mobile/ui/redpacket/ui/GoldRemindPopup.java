package com.yy.mobile.ui.redpacket.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.ui.utils.DensityUtil;

/**
 * The tip over the anchor's red-packet panel that gold is waiting in the vault; a tap on it hides it.
 */
public class GoldRemindPopup extends AbstractViewController {
    public TextView remindText;

    public void initialize(Activity activity) {
        attach(activity);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        remindText = new TextView(getContext());
        int padding = DensityUtil.dip2px(getContext(), 8);
        remindText.setPadding(padding, padding, padding, padding);
        remindText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        remindText.setTextColor(Color.WHITE);
        remindText.setBackgroundColor(0xcc8a5a00);
        return remindText;
    }

    /** A tap on the tip hides it (a caller may set its own click listener after this). */
    public void bindListeners() {
        if (remindText != null) {
            remindText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
        }
    }
}
