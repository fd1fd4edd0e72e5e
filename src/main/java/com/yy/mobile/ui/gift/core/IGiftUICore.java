package com.yy.mobile.ui.gift.core;

import android.graphics.Rect;
import android.widget.RelativeLayout;

import com.garvato.core.IBaseCore;

/**
 * The state of the room's gift icon and gift panel, and the requests to show or hide them.
 */
public interface IGiftUICore extends IBaseCore {
    void setLayout(RelativeLayout layout);

    void setGiftIconVisible(boolean visible);

    boolean isGiftIconVisible();

    void showGiftIcon();

    void hideGiftIcon();

    /** The touch area of the gift icon. */
    void setGiftIconRect(Rect rect);

    Rect getGiftIconRect();

    void setGiftBarVisible(boolean visible);

    void setGiftComponentVisible(boolean visible);

    /** Whether the gift panel shows. */
    boolean isGiftUIShowing();

    void setFirstChargeRedhotVisible(boolean visible);

    boolean isGuideShown();

    void hideGiftComponent();

    void resumeGiftPanel();

    boolean isGiftUIBlocked();

    boolean canShowGiftAnim();
}
