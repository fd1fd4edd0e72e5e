/*
 * Positions a 7dp red-dot image beside either the gift icon (TYPE_RIGHT) or the lower-left more
 * button (TYPE_LEFT). It recomputes its RelativeLayout margins whenever the screen mode changes
 * and once right after the view is created. The right-hand dot reads the gift icon's rect from
 * IGiftUICore, so that rect must be available before layout runs.
 */
package com.yy.mobile.ui.firstrecharge;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.ui.gift.core.IGiftUICore;
import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;

public class RedDotController extends AbstractViewController {

    public static final int TYPE_LEFT = 0;
    public static final int TYPE_RIGHT = 1;

    private int position;

    public RedDotController(int position) {
        this.position = position;
    }

    /**
     * Only stores the type; the dot moves on the next onScreenModeChanged call.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new RecycleImageView(getContext());
    }

    @Override
    protected void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view instanceof RecycleImageView) {
            com.yy.mobile.imageloader.ImageLoader.loadDrawable(R.drawable.discovery_red_dot, (RecycleImageView) view, ImageOptions.defaultOptions());
        }
        onScreenModeChanged(isFullScreen());
    }

    @Override
    protected void onScreenModeChanged(boolean fullScreen) {
        // All layout is skipped while detached, so dpToPx and dpToPxF never reach their zero
        // fallback from here.
        if (isAdded()) {
            if (getContext() != null && rootView != null && rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rootView.getLayoutParams();
                params.width = params.height = dpToPx(7);
                if (position == TYPE_RIGHT) {
                    Rect rect = ICoreManagerBase.getCore(IGiftUICore.class).getGiftIconRect();
                    // 18 + 18·sin(π/4) - 1.5 is about 29.23 dp, added to both the left and the
                    // bottom of the gift icon rect.
                    double d = 18.0 + 18.0 * Math.sin(Math.PI / 4) - 1.5;
                    int offset = dpToPxF(d);
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(this,"d=" + d, new Object[0]);
                    }
                    // channel list
                    if (!fullScreen) {
                        // Anchors the dot bottom-left; ALIGN_PARENT_RIGHT is cleared with 0 so a
                        // rule left over from full screen does not also pin the right edge.
                        params.leftMargin = rect.left + offset;
                        params.bottomMargin = rect.bottom + offset;
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    } else {// full screen
                        // 36 - (18 + 12.73 + 5.5) is about -0.23 dp, so the right margin is
                        // essentially rect.right.
                        double rightOffsetDp = 36.0 - (18.0 + 18.0 * Math.sin(Math.PI / 4) + 5.5);
                        int rOffset = dpToPxF(rightOffsetDp) + rect.right;
                        params.rightMargin = rOffset;
                        params.bottomMargin = rect.bottom + offset;
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        // Mirrors the other branch: left alignment is cleared so only the right
                        // edge anchors the dot.
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    }
                } else if (position == TYPE_LEFT) {// more gift list
                    // About 27.23 dp, measured from the 8dp inset.
                    int offset = dpToPxF(18.0 + 18.0 * Math.sin(Math.PI / 4)
                            - 3.5);
                    if (!fullScreen) {
                        params.leftMargin = dpToPx(8) + offset;
                        params.bottomMargin = offset + dpToPx(8);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    } else {
                        params.leftMargin = dpToPx(8) + offset;
                        // Full screen lifts the dot by 146dp instead of 8dp, matching the 146dp
                        // FirstRechargeGiftIcon uses for the more-button target in full screen.
                        params.bottomMargin = offset + dpToPx(146);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }
                }

                rootView.requestLayout();
            }
        }
    }

    /**
     * Converts whole dp to pixels, and returns 0 when the controller is detached or has no
     * context.
     */
    private int dpToPx(int dp) {
        if (isAdded() && getContext() != null) {
            return com.yy.mobile.ui.utils.DensityUtil.dip2px(getContext(), dp);
        } else {
            return 0;
        }
    }

    /**
     * Works like dpToPx but takes fractional dp, so the sine-based offsets keep their fraction
     * until conversion.
     */
    private int dpToPxF(double dp) {
        if (isAdded() && getContext() != null) {
            return com.yy.mobile.ui.utils.DensityUtil.dip2px(getContext(), (float) dp);
        } else {
            return 0;
        }
    }
}
