/*
 * Shows a temporary centred tip inside a container supplied by the caller for three seconds. The
 * layout is inflated once in the constructor and reused. Each showTip sets the title and message,
 * takes down any tip still showing, adds the view full size to the container and schedules its
 * removal on the caller's handler. release cancels that pending removal.
 */
package com.yy.mobile.ui.truelove;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.livecore.R;

public class TrueLoveTreasureTip {
    private Context context;
    private ViewGroup container;
    private Handler handler;

    private View rootView;
    private TextView titleText;
    private TextView firstText;
    private TextView scoreText;
    private Runnable hideRunnable;

    public TrueLoveTreasureTip(Context context, ViewGroup parent, Handler handler) {
        this.context = context;
        this.container = parent;
        this.handler = handler;
        initViews();
    }

    /**
     * isLight chooses between the daily-company title and the gift title; the same msg fills both
     * body text views.
     */
    public void showTip(boolean isLight, String msg) {
        if (isLight)
            titleText.setText("每天来陪伴主播");
        else
            titleText.setText("送礼物给主播");
        firstText.setText(msg);
        scoreText.setText(msg);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // addView rejects a view that already has a parent, so a tip still showing is taken
        // down first and its pending removal cancelled.
        if (hideRunnable != null)
            handler.removeCallbacks(hideRunnable);
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        container.addView(rootView, params);
        // A new runnable is created and stored on each call, so the next showTip or release can
        // cancel exactly this removal.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                // The parent is checked again because the view may already have been taken down by
                // a later showTip.
                if (rootView != null && rootView.getParent() != null)
                    ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        };
        // The tip stays for 3000 ms unless another showTip restarts the count.
        handler.postDelayed(hideRunnable, 3000);
    }

    private void initViews() {
        // Inflated with no root, so the view stays detached until showTip adds it with its own
        // layout params.
        rootView = LayoutInflater.from(context).inflate(R.layout.treasure_tip_group_controller, null);
        titleText = (TextView) rootView.findViewById(R.id.login_text_group_new);
        firstText = (TextView) rootView.findViewById(R.id.fst_treausre_new);
        scoreText = (TextView) rootView.findViewById(R.id.treasure_new_score_fst);
    }

    public void release() {
        context = null;
        // Clears only this tip's pending 3-second removal on the shared handler.
        if (handler != null && hideRunnable != null)
            handler.removeCallbacks(hideRunnable);
    }
}
