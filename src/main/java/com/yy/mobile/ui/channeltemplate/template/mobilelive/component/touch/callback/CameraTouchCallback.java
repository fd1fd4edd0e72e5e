package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch.callback;

/**
 * cameraview 做出view 的改动 回调给main 相机view
 */

public interface CameraTouchCallback {
    /**
     * Start and end bracket one touch; size changes report width and height.
     */
    void onTouchStart();
    void onTouchEnd();
    void onSizeChange(int w, int h);
}
