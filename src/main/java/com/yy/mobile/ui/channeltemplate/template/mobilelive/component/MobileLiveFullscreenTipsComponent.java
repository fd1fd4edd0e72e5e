package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;

/**
 * A tip over the anchor's room about the public chat ("TIPS_TYPE" enlarge: it can be enlarged; filter: it can be
 * filtered); a tap or a few seconds close it.
 */
public class MobileLiveFullscreenTipsComponent extends BasePopupComponent {
    private static final long SHOW_MS = 5000;

    private final Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            hideSelf();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView tip = new TextView(inflater.getContext());
        tip.setTextColor(Color.WHITE);
        tip.setBackgroundColor(0xcc000000);
        tip.setPadding(32, 24, 32, 24);
        boolean filter = getBundle() != null && "filter".equals(getBundle().getString("TIPS_TYPE"));
        tip.setText(filter ? "公屏消息太多？可以过滤公屏消息" : "点击可以放大公屏");
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelf();
            }
        });
        getHandler().postDelayed(closeTask, SHOW_MS);
        return tip;
    }

    @Override
    public void onDestroyView() {
        getHandler().removeCallbacks(closeTask);
        super.onDestroyView();
    }
}
