/*
 * Shows a bubble tip near the bottom-right of a RelativeLayout parent and hides it three seconds
 * after its view is created. The inflated root is itself the BubbleLayout, so the layout's root
 * must be that type or the cast in onViewCreated fails. On each orientation change the same
 * margins are applied again and the bubble's arrow moves to 24 dp from the bubble's right edge.
 */
package com.yy.mobile.ui.gift;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.ui.widget.bubblelayout.BubbleLayout;

public class GiftVrUpTipsController extends AbstractViewController {
    private BubbleLayout bubbleLayout;

    protected View createView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_gift_vr_up_tips, null);
    }

    @Override
    protected void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        bubbleLayout = (BubbleLayout) rootView;

        onOrientationChanged(isLandscape());

        // The hide timer starts at view creation, not when the tip is shown.
        _24_ampr_post();
    }

    private void _24_ampr_post() {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 3*1000);
    }

    /*横竖屏切换后重新调整布局*/
    @Override
    public void onOrientationChanged(boolean landscape) {
        if (rootView == null || rootView.getParent() == null) {
            return;
        }

        // Margins are the same in both orientations, 50 dp from the bottom and 10 dp from the
        // right, with the size wrapping the content.
        if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            lp.bottomMargin = DensityUtil.dip2px(getContext(), 50);
            lp.rightMargin = DensityUtil.dip2px(getContext(), 10);

            rootView.setLayoutParams(lp);
        }

        // Posted so the arrow uses the width measured after layout; an unmeasured view reports
        // width 0, which would give a negative position.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                bubbleLayout.setArrowPosition(bubbleLayout.getMeasuredWidth() - DensityUtil.dip2px(getContext(), 24));
            }
        });
    }
}
