/*
 * Holds two in-memory values behind IChannelInfoOfficialCore: a pending flag, false until set, and
 * an icon drawable, null until set. clearPending has the same effect as setPending(false).
 */
package com.yy.mobile.ui.channelofficialInfo.uicore;

import android.graphics.drawable.Drawable;

import com.garvato.core.AbstractBaseCore;

public class ChannelInfoOfficialCore extends AbstractBaseCore implements IChannelInfoOfficialCore {


    private boolean pending;
    private Drawable icon = null;

    @Override
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    @Override
    public boolean isPending() {
        return pending;
    }

    @Override
    public void clearPending() {
        this.pending = false;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
