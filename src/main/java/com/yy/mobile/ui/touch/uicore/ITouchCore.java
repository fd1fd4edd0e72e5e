package com.yy.mobile.ui.touch.uicore;

import com.garvato.core.IBaseCore;


public interface ITouchCore extends IBaseCore {
    boolean isTouchEnabled();

    void setTouchEnabled(boolean on);

    /** Whether the screen elements are cleared away. */
    boolean isDimissed();

    void setDimissed(boolean dismissed);
}
