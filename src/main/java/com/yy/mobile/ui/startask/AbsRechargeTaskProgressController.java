package com.yy.mobile.ui.startask;

/**
 * The knight-task progress bar the host's "me" page shows (LivePluginCore.createRechargeTaskProgressController).
 */
public interface AbsRechargeTaskProgressController {
    void updateVisibility(boolean visible);

    void pauseAutoScroll();

    void setHiddenState(boolean hiddenState);

    void release();

    void requestTaskProgress();
}
