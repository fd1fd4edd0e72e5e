/*
 * Base class for touch handlers that work on a view. handleTouch passes the event to dispatchView,
 * which marks the view through TouchUtils and calls the subclass's onHandle with whether the event
 * lies inside that view. Each instance owns its own listener list.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch;

import android.view.MotionEvent;
import android.view.View;

abstract public class AbstractTouchHandler<T extends View> implements TouchComponent2<T> {

    private ListenerList<T> listeners = new ListenerList<T>();

    @Override
    public boolean handleTouch(T view, MotionEvent motionEvent, boolean consume) {
        return dispatchView(view, motionEvent, consume);
    }

    public boolean dispatchView(T view, MotionEvent event, boolean intercept) {
        // A null view is neither marked nor handled.
        if (view == null) return false;
        TouchUtils.markView(view, event);
        return onHandle(view, event, intercept, TouchUtils.isInside(event, view));
    }

    abstract public boolean onHandle(T view, MotionEvent event, boolean intercept, boolean inView);

    @Override
    public ListenerList<T> getHandler() {
        return listeners;
    }


}
