/*
 * Declares a core that holds a pending flag, which clearPending resets, and an icon drawable, each
 * with a getter and setter.
 */
package com.yy.mobile.ui.channelofficialInfo.uicore;

import android.graphics.drawable.Drawable;

import com.garvato.core.IBaseCore;

public interface IChannelInfoOfficialCore extends IBaseCore {

    public void setPending(boolean pending);

    public boolean isPending();

    public void clearPending();
    public Drawable getIcon();
    public void setIcon(Drawable icon);

}
