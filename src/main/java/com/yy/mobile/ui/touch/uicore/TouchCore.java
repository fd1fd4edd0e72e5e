/*
 * Holds two touch flags behind ITouchCore getters and setters: whether touch is enabled, which
 * starts false, and whether screen elements are dismissed. The constructor marks it initialized
 * and registers it with the core manager.
 */
package com.yy.mobile.ui.touch.uicore;

import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ICoreManagerBase;

public class TouchCore extends AbstractBaseCore implements ITouchCore {
    boolean initialized;
    boolean touchEnabled;
    /** True while the screen elements are cleared away. */
    boolean dismissed;
    private long downTime;
    private long upTime;

    public TouchCore() {
        initialized = true;
        touchEnabled = false;
        ICoreManagerBase.addClient(this);
    }

    @Override
    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    @Override
    public void setTouchEnabled(boolean on) {
        // A plain store with no notification, so callers must poll isTouchEnabled to see changes.
        touchEnabled = on;
    }

    @Override
    public boolean isDimissed() {
        return dismissed;
    }

    @Override
    public void setDimissed(boolean dismissed) {
        this.dismissed = dismissed;
    }
}
