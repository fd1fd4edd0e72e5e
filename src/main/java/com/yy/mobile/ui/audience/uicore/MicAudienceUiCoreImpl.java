package com.yy.mobile.ui.audience.uicore;

import android.view.View;

import com.garvato.core.AbstractBaseCore;

/**
 * The state of the room's bottom layer in mic queue mode: whether it shows, whether it is
 * interactive and takes swipes, and the views put on it.
 */
public class MicAudienceUiCoreImpl extends AbstractBaseCore implements MicAudienceUiCore {

    private boolean showing;
    private boolean interactive;
    private boolean touchEnabled = true;

    @Override
    public void show() {
        showing = true;
    }

    @Override
    public void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        showing = true;
    }

    /** Puts a view not yet placed (the noble seat strip) into the audience row (OnlineAudienceComponent). */
    @Override
    public void addAudienceListView(View view) {
        notifyClients(IMicAudienceClient.class, "addAudienceListView", view);
    }

    /** The bottom layer shows once shown or once its audience row is up and interactive. */
    @Override
    public boolean isShowing() {
        return showing || interactive;
    }

    @Override
    public void setInteractive(boolean isInteractive) {
        interactive = isInteractive;
    }

    /** Tells the bottom layer's components that the exit button was tapped (false: no confirmation yet). */
    @Override
    public void onLeaveChannelClick() {
        notifyClients(IMicAudienceClient.class, "onPreLeaveChannel", false);
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public boolean isTouchEnabled() {
        return touchEnabled;
    }
}
