/*
 * Shows a dismissible bubble tip placed at the bottom left or bottom right of its parent, with its
 * arrow pointing at the gift icon or near the bubble's own right edge. onCreateView inflates the
 * bubble, and onViewCreated wires the close button to hide and positions the tip once.
 * updateTipPosition is the override that places it for a given alignment.
 */
package com.yy.mobile.ui.gift;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.gift.core.IGiftUICore;
import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.ui.widget.bubblelayout.BubbleLayout;
import com.yy.mobile.util.DensityUtil;
import com.garvato.core.ICoreManagerBase;

/**
 * 礼物背包引导tip
 *
 */
public class GiftBagMovedTipController extends AbstractViewController {
    private BubbleLayout bubbleLayout;

    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout params are not applied;
        // updateTipPosition supplies them.
        return inflater.inflate(R.layout.layout_gift_bag_moved_tip, null);
    }

    @Override
    protected void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The layout root must be a BubbleLayout for this cast and for the arrow placement below.
        bubbleLayout = (BubbleLayout) view;

        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        updateTipPosition(isAlignRight());
    }

    @Override
    protected void updateTipPosition(final boolean alignRight) {
        // Nothing is placed until the inherited tipView is attached to a parent.
        if (tipView == null || tipView.getParent() == null) {
            return;
        }
        // Params are rebuilt only when the parent uses RelativeLayout params. Either way the tip
        // sits 46dp above the bottom, and 10dp from the right or 13dp from the left.
        if (tipView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                    .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            if (alignRight) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.bottomMargin = (int) DensityUtil.dpToPx(46f, getContext());
                layoutParams.rightMargin = (int) DensityUtil.dpToPx(10f, getContext());
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.bottomMargin = (int) DensityUtil.dpToPx(46f, getContext());
                layoutParams.leftMargin = (int) DensityUtil.dpToPx(13f, getContext());
            }
            tipView.setLayoutParams(layoutParams);
        }
        // Posted so the bubble has been measured before getMeasuredWidth is read. The arrow then
        // sits at the left edge of the gift icon rect reported by IGiftUICore, or 21dp in from the
        // bubble's right edge.
        getTipRoot().post(new Runnable() {
            @Override
            public void run() {
                if (!alignRight) {
                    int left = ICoreManagerBase.getCore(IGiftUICore.class).getGiftIconRect().left;
                    bubbleLayout.setArrowPosition(left);
                } else {
                    bubbleLayout.setArrowPosition(bubbleLayout.getMeasuredWidth() - (int)DensityUtil.dpToPx(21f, getContext()));
                }
            }
        });
    }
}
