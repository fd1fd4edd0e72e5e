/*
 * Shows the no-prize result page: two fixed text views from the layout, the page category set to
 * C, and both texts colored with the skin's text RGB.
 */
package com.yy.mobile.ui.redpacket.adredpacket.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.redpacket.PageCategory;
import com.garvato.core.redpacket.AdSkinConfig;

public class AdRedPacketResultNoneComponent extends AdRedPacketTemplate {
    public static final String TAG17 = "AdRedPacketResultNoneComponent";

    private TextView textView1, textView2;

    @Override
    protected View createContentView(LayoutInflater inflater, RelativeLayout root, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adredpacket_template_result_none, root, false);
        textView1 = (TextView) view.findViewById(R.id.tv_result_1);
        textView2 = (TextView) view.findViewById(R.id.tv_result_2);
        return view;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Set after super.initViews, so this value replaces anything the template's setup
        // assigned.
        pageStat.category = PageCategory.C;
    }

    @Override
    protected void onSkinApplied(String skinDir, AdSkinConfig cfg) {
        // Uses the text color fields, not the button ones, since this page has no buttons. Alpha
        // is fixed at 255.
        int textColor = Color.argb(255, cfg.text_R, cfg.text_G, cfg.text_B);
        textView1.setTextColor(textColor);
        textView2.setTextColor(textColor);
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
        super.onDestroyView();
    }
}
