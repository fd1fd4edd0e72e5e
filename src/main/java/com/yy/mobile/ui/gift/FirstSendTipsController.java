/*
 * Shows a first-send tip that closes when tapped or five seconds after it is shown. createView
 * keeps a reference to the tip view, onViewCreated places it for the current orientation, and
 * onOrientationChanged pins it to the bottom-right corner with margins that depend on orientation,
 * once the view has a parent.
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
import com.yy.mobile.util.ScreenUtils;

public class FirstSendTipsController extends AbstractViewController{

    private View tipsView;

    protected View createView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Sets the inherited rootView before returning it, and inflates without a parent, so no
        // layout params come from the container.
        rootView = inflater.inflate(R.layout.layout_firstsend_tips, null);

        tipsView = rootView.findViewById(R.id.firstsend_tips);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        return rootView;
    }

    @Override
    protected void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        onOrientationChanged(isLandscape());
    }

    @Override
    public void onOrientationChanged(final boolean landscape) {
        // Does nothing while the tip has no parent, which includes the call from onViewCreated if
        // the view is not yet added.
        if (tipsView == null || tipsView.getParent() == null) {
            return;
        }
        // Posted to the handler, so the new params are applied after the current message finishes.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Only a RelativeLayout parent understands the alignment rules, so views under any
                // other parent keep their params.
                if (tipsView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    // A fixed 157 by 47 dp box; landscape sets it 87 dp from the bottom against 47
                    // dp in portrait, with a 25 dp right margin in both.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtils.getInstance().dip2px(157),
                            ScreenUtils.getInstance().dip2px(47));
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    if (landscape) {
                        lp.bottomMargin = DensityUtil.dip2px(getContext(), 87);
                        lp.rightMargin = DensityUtil.dip2px(getContext(), 25);
                    } else {
                        lp.bottomMargin = DensityUtil.dip2px(getContext(), 47);
                        lp.rightMargin = DensityUtil.dip2px(getContext(), 25);
                    }

                    tipsView.setLayoutParams(lp);
                }
            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();
        // Hides the tip 5000 ms after it is shown.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 5 * 1000);
    }
}
