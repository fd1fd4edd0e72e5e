package com.yy.mobile.ui.basicchanneltemplate;

/**
 * Hands back presses to the listeners registered with it, newest first.
 */
public interface BackPressedDispatcher {
    /**
     * @return the id that {@link #cancel(int)} takes, -1 when nothing was registered.
     */
    int careBackPressed(BackPressedListener listener);

    void cancel(int id);
}
