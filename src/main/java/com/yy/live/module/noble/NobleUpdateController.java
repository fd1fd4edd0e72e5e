/*
 * Queues noble-purchase broadcasts and shows them one at a time as a banner view inside the given
 * RelativeLayout. onBuyNobleBc receives broadcasts through the core client registration made in
 * the constructor, appends each one and restarts a main-thread timer. dispatchRunnable then takes
 * the head of the queue every round in which the current view is not showing, and showNoble
 * replaces the old view with a new one. Placement depends on orientation: updateLayoutPosition
 * computes it into the shared layoutParams, which showNoble then uses to attach the view. release
 * cancels the timer, empties the queue and unregisters.
 */
package com.yy.live.module.noble;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.noble.IEntIdentityClient;
import com.garvato.core.noble.NobleProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NobleUpdateController {

    private Activity activity;
    private NobleUpdateView updateView;
    /**
     * Bound to the main looper, so dispatchRunnable, and with it every view change, runs on the UI
     * thread.
     */
    private UiHandler handler = new UiHandler(Looper.getMainLooper());
    RelativeLayout container;
    int defaultTopMargin;
    /**
     * Broadcasts waiting to be shown, oldest first; onBuyNobleBc caps the list at 10000 entries.
     */
    private List<Map<Uint32, String>> pendingNobles = new ArrayList<>();
    /**
     * Last placement built by updateLayoutPosition; showNoble reads it when attaching a new view,
     * so it has to be filled before that addView call.
     */
    RelativeLayout.LayoutParams layoutParams;


    // 每5秒取出一条广播展示，当前视图仍在展示时跳过本轮
    private Runnable dispatchRunnable = new Runnable() {
        @Override
        public void run() {
            // The delay is re-posted even when a showing view holds the head back, so that entry
            // is retried next round; an empty queue ends the loop until onBuyNobleBc posts it
            // again.
            if (pendingNobles.size() > 0) {
                if (updateView == null || (updateView != null && !updateView.isShowing)) {
                    showNoble(pendingNobles.remove(0));
                }
                handler.postDelayed(dispatchRunnable, 5000);
            } else {
                handler.removeCallbacks(dispatchRunnable);
            }
        }
    };

    public NobleUpdateController(Activity activity, RelativeLayout container,
                                 int defaultMargin) {
        this.activity = activity;
        this.defaultTopMargin = defaultMargin;
        this.container = container;
        // This registration is what lets onBuyNobleBc receive broadcasts; release undoes it.
        ICoreManagerBase.addClient(this);
    }

    public void updateLayoutPosition(boolean isLand) {
        // Does nothing until a view exists; while the view is not attached, the new params are
        // only kept in layoutParams for showNoble.
        if (updateView != null) {
            if (isLand) {
                this.layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                int landPlayerHeight = DensityUtil.getScreenHeight(activity);

                // Puts the banner half a screen height down, e.g. 540 px on a screen 1080 px tall.
                layoutParams.topMargin = landPlayerHeight / 2;
                if (updateView.getParent() != null) {
                    updateView.setLayoutParams(layoutParams);
                }
            } else {
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.topMargin = defaultTopMargin;
                if (updateView.getParent() != null) {
                    updateView.setLayoutParams(layoutParams);
                }
            }
        }
    }


    private void showNoble(Map<Uint32, String> map) {
        // With no activity, the entry the caller already removed from the queue is dropped.
        if (activity != null) {
            if (!Logger2.isLogDisabled()) {
                Logger2.debug("qmz", "NobleUpdateController mActivity", new Object[0]);
            }
            if (updateView != null) {
                // The previous banner is cleared and detached before a new one is built, so the
                // container holds at most one.
                updateView.removeAllViews();
                container.removeView(updateView);
            }
            int level = 0;
            // A missing level defaults to 0; a non-numeric value makes parseInt throw
            // NumberFormatException.
            if (map.get(NobleProtocol.BuyNobleBc.KEY_NOBLE_LEVEL) != null) {
                level = Integer.parseInt(map.get(NobleProtocol.BuyNobleBc.KEY_NOBLE_LEVEL));
            }
            updateView = new NobleUpdateView(activity, map.get(NobleProtocol.BuyNobleBc.KEY_NICK), level);
            // Any orientation other than portrait, including undefined, takes the landscape
            // placement.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                updateLayoutPosition(false);
            } else {
                updateLayoutPosition(true);
            }
            updateView.setId(ViewUtils.generateViewId());
            updateView.setBackgroundResource(android.R.color.transparent);
            // The new view has no parent yet, and layoutParams was just filled by
            // updateLayoutPosition because updateView is now non-null.
            if (updateView.getParent() == null && layoutParams != null) {
                container.addView(updateView, layoutParams);
            }
        }
    }


    public void release() {
        if (updateView != null) {
            updateView.destroy();
            updateView = null;
        }
        // Cancelling the timer keeps a pending round from building a new view after teardown.
        handler.removeCallbacks(dispatchRunnable);
        pendingNobles.clear();
        ICoreManagerBase.removeClient(this);
    }

    @CoreEvent(coreClientClass = IEntIdentityClient.class)
    public void onBuyNobleBc(Map<Uint32, String> nobleInfo) {
        // Null broadcasts are ignored, and any beyond 10000 queued ones are dropped. Each accepted
        // broadcast restarts a 3-second delay, so for broadcasts at 0, 1 and 2 s the first is
        // shown at 5 s and the next check comes 5 s after that.
        if (nobleInfo != null && pendingNobles.size() < 10000) {
            pendingNobles.add(nobleInfo);
            if (!Logger2.isLogDisabled()) {
                Logger2.debug("qmz", "onBuyNobleBc from mobile nobleInfo=" + nobleInfo.toString(), new Object[0]);
            }
            handler.removeCallbacks(dispatchRunnable);
            handler.postDelayed(dispatchRunnable, 3 * 1000);
        }
    }
}
