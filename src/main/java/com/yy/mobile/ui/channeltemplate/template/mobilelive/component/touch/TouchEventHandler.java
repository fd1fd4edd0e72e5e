/*
 * Routes each touch event through the touch components held in one static registry that all
 * callers share. getHandler looks up a component by class and, on the first lookup, creates and
 * registers it, so later dispatches include it. dispatchTouchEvent gives each listener of each
 * component a copy of the event, in the order getComponents returns them. Each component is told
 * whether an earlier component handled the event.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch;

import android.view.MotionEvent;
import android.view.View;

import com.yy.mobile.util.log.Logger2;

import java.util.Iterator;
import java.util.List;

public class TouchEventHandler {
    private static final String TAG = "TouchEventHandler";
    private static TouchEventHandler instance = new TouchEventHandler();
    private TouchComponentRegistry components = new TouchComponentRegistry();

    private static TouchEventHandler getInstance() {
        return instance;
    }

    static void dispatchTouchEvent(MotionEvent motionEvent, View view) {
        boolean handle = false;
        List<TouchComponent> allComponents = getInstance().components.getComponents();
        // Moves the caller's own event into screen coordinates plus the view's scroll. For
        // example, raw x 300, local x 100 and scrollX 20 give an offset of 220, so x becomes 320.
        motionEvent.offsetLocation((((float) view.getScrollX()) + motionEvent.getRawX()) - motionEvent.getX(), (((float) view.getScrollY()) + motionEvent.getRawY()) - motionEvent.getY());
        for (TouchComponent component : allComponents) {
            // Each component works on its own copy, recycled after its listeners run, so changes
            // its listeners make don't reach the next component.
            MotionEvent newEvent = MotionEvent.obtain(motionEvent);
            boolean keepNekService = handle;
            Iterator it = component.getHandler().getListeners().iterator();
            while (it.hasNext()) {
                // each listener sees the state left by the previous components only
                keepNekService = component.handleTouch(it.next(), newEvent, handle) || keepNekService;
            }
            // The flag carried forward is true once any earlier listener returned true.
            handle = keepNekService;
            newEvent.recycle();
        }
    }

    public static <T> ListenerList<T> getHandler(Class<? extends TouchComponent> componentClass) {
        TouchComponent<T, ListenerList<T>> component = getInstance().components.findComponent(componentClass);
        if (component == null) {
            try {
                // Needs an accessible no-argument constructor; reflection errors are only logged.
                component = componentClass.newInstance();
                getInstance().components.addComponent(component);
            } catch (InstantiationException e) {
                Logger2.error(TAG, e);
            } catch (IllegalAccessException e2) {
                Logger2.error(TAG, e2);
            }
        }
        return component.getHandler();
    }
}
