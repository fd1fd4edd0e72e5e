package com.yy.live.module.business;

import android.app.Activity;
import android.view.View;

import com.yy.mobile.ui.LiveNavigationUtils;

/**
 * Ties a room's shop buttons to the shop pages: the audience's button opens the anchor's shelves,
 * the anchor's business button opens the goods the anchor sells. A button the layout lacks is
 * skipped.
 */
public class LiveBusinessViewBinder {

    public static void bindBusinessView(Activity activity, int payButtonId, View root) {
        bindAudienceBusinessViews(activity, payButtonId, root);
    }

    public static void bindAudienceBusinessViews(final Activity activity, int payButtonId, View root) {
        bind(root, payButtonId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveNavigationUtils.toShelves(activity);
            }
        });
    }

    /**
     * The record switch and sound effect buttons keep their own handlers; only the business
     * button is bound here.
     */
    public static void bindAnchorBusinessViews(String from, final Activity activity, int businessButtonId, int recordSwitchId,
                                               int soundEffectId, int soundEffectPanelId, View root) {
        bind(root, businessButtonId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveNavigationUtils.toAnchorOprGoods(activity);
            }
        });
    }

    private static void bind(View root, int id, View.OnClickListener listener) {
        View button = root == null ? null : root.findViewById(id);
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }
}
