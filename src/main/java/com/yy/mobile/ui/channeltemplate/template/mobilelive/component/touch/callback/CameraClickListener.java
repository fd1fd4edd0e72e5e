package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch.callback;

import android.view.MotionEvent;

/**
 * 点击main 相机view给cameraview 分发事件
 */

public interface CameraClickListener {
    /**
     * A click reports its screen position; press and release pass the whole event.
     */
    void onClick(float x, float y);
    void onPress(MotionEvent motionEvent);
    void onRelease(MotionEvent motionEvent);

}
