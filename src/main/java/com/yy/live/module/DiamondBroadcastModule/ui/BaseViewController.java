package com.yy.live.module.DiamondBroadcastModule.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A view of a live module placed in a container of the room: at the bottom in portrait, at the
 * left in landscape.
 */
public abstract class BaseViewController {

    private Context context;
    private ViewGroup container;
    protected View contentView;
    protected RelativeLayout.LayoutParams bottomLayoutParams;
    protected RelativeLayout.LayoutParams leftLayoutParams;

    /** Makes contentView. */
    public abstract void createContentView();

    protected abstract ViewGroup.LayoutParams createBottomLayoutParams();

    protected abstract ViewGroup.LayoutParams createLeftLayoutParams();

    public void attach(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        createContentView();
        container.addView(contentView, createBottomLayoutParams());
    }

    public Context getContext() {
        return context;
    }

    public void onOrientationChanged(boolean landscape) {
        if (contentView != null) {
            contentView.setLayoutParams(landscape ? createLeftLayoutParams() : createBottomLayoutParams());
        }
    }

    public void onShow() {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    public void onHide() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

    /** The user left the channel. */
    public void onChannelLeave() {
        onHide();
    }

    public void detach() {
        if (container != null && contentView != null) {
            container.removeView(contentView);
        }
        contentView = null;
    }
}
