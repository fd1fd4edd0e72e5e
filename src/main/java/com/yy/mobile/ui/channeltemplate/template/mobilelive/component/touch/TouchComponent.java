/*
 * Contract for touch components: each handles an event per listener in its listener list and names
 * the component classes it depends on.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch;

import android.view.MotionEvent;

/**
 * 接收触摸事件的组件
 */

public interface TouchComponent<T, K extends ListenerList<T>> {
    boolean handleTouch(T listener, MotionEvent motionEvent, boolean handle);

    K getHandler();

    Class<? extends TouchComponent>[] getDependencies();
}
