/*
 * Lays out the danmu view for a screen always reported as landscape, choosing one or two lines
 * from the usable screen height.
 */
package com.yy.mobile.ui.lianmai.crane;

import android.widget.RelativeLayout;

import com.yy.mobile.ui.basicgunview.BaseChannelDanMuComponent;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.ScreenUtils;

public class CraneDanMuComponent extends BaseChannelDanMuComponent {

    @Override
    protected void layoutDanmuView() {

        RelativeLayout.LayoutParams dmParam;
        // Usable height is the screen height minus the status bar, converted from pixels to dp.
        // Below 280 dp one 26 dp line with a 145 dp bottom margin is used, otherwise two lines in
        // 52 dp with a 170 dp margin, so each line gets 26 dp.
        int height = ScreenUtils.getInstance().getScreenHeight() - ScreenUtils.getInstance().getStatusBarHeight();
        float heightDp = ScreenUtils.getInstance().px2dp(height);
        int numDm;
        int marginBottem;
        if (heightDp < 280) {
            numDm = 1;
            dmParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) DensityUtil.dip2px(26f, getContext()));
            marginBottem = (int) DensityUtil.dip2px(145f, getContext());
        } else {
            numDm = 2;
            dmParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) DensityUtil.dip2px(52f, getContext()));
            marginBottem = (int) DensityUtil.dip2px(170f, getContext());
        }
        int margin = (int) DensityUtil.dip2px(20f, getContext());
        dmParam.setMargins(margin, 0, margin, marginBottem);
        dmParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        // The layout is applied only once danmuView exists; otherwise the call does nothing.
        if (danmuView != null) {

            danmuView.setLines(numDm);
            danmuView.attachToParent(danmuContainer, dmParam);
        }
    }

    @Override
    protected boolean isLandscape() {
        return true;
    }
}
