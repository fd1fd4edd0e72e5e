package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch.callback;

import android.view.MotionEvent;

/**
 * 点击main 相机view给cameraview 分发事件
 */

public interface CameraClickListener {
    /**
     * Moves report offsets only; down and up pass the whole event.
     */
    void onTouchMove(float offsetX, float offsetY);
    void onTouchDown(MotionEvent motionEvent);
    void onTouchUp(MotionEvent motionEvent);

}
