package com.yy.live.module.paosao.wishtask;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.live.module.paosao.PaoSaoController;
import com.yy.mobile.util.DensityUtil;

/**
 * A fan group notice at the top of the room (from the group's IM): its button opens the fan group
 * page; the notice goes away by itself after five seconds.
 */
public class WishTipController {

    private static final long SHOW_MS = 5000;
    private final Activity activity;
    private final ViewGroup container;
    private final PaoSaoController host;

    public WishTipController(Activity activity, ViewGroup container, PaoSaoController host) {
        this.activity = activity;
        this.container = container;
        this.host = host;
    }

    /** @param type the notice's kind (1..3) */
    public void showTip(String message, String buttonText, int type) {
        if (activity == null || container == null) {
            return;
        }
        final LinearLayout tip = new LinearLayout(activity);
        tip.setTag(type);
        tip.setGravity(Gravity.CENTER_VERTICAL);
        tip.setBackgroundColor(Color.argb(204, 0, 0, 0));
        int padding = (int) DensityUtil.dip2px(8, activity);
        tip.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        text.setText(message);
        tip.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView button = new TextView(activity);
        button.setTextColor(Color.rgb(255, 204, 0));
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeView(tip);
                host.openWishPage();
            }
        });
        tip.addView(button);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(tip, params);
        tip.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(tip);
            }
        }, SHOW_MS);
    }
}
