package com.yy.mobile.ui.gift.core;

import com.garvato.core.IBaseCore;

import android.graphics.Rect;
import android.widget.RelativeLayout;

public interface IGiftUICore extends IBaseCore {
    void setLayout(RelativeLayout layout);

    void setGiftIconVisible(boolean visible);

    boolean isGiftIconVisible();

    void showGiftIcon();

    void hideGiftIcon();

    void setIconRect(Rect rect);

    Rect getIconRect();

    void setGiftBarVisible(boolean visible);

    void setGiftComponentVisible(boolean visible);

    boolean isGiftBarVisible();

    void setFirstChargeRedhotVisible(boolean visible);

    void hideGiftComponent();
}

