package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch.callback;

/**
 * cameraview 做出view 的改动 回调给main 相机view
 */

public interface CameraTouchCallback {
    /**
     * A zoom shows the zoom bar and reports the zoom level out of the maximum; hideZoomBar ends it.
     */
    void showZoomBar();
    void hideZoomBar();
    void setScale(int scale, int maxScale);
}
