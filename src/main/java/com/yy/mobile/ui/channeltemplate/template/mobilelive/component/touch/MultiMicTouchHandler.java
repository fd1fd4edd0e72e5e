/*
 * Touch handler for the multi-mic container. If the event was not consumed and lies inside the
 * view, the handler passes it straight to the group's dispatchTouchEvent and claims it. A consumed
 * event is also claimed. Any other event returns false. It declares the zoom and click camera
 * handlers as dependencies.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.yy.mobile.util.log.Logger2;

public class MultiMicTouchHandler extends AbstractTouchHandler {

    private static final String TAG = "TouchEventHandler";

    @Override
    public boolean onHandle(View view, MotionEvent event, boolean consume, boolean clickable) {
        ViewGroup group = (ViewGroup) view;
        return handleMultiMic(group, event, consume, clickable);
    }

    public boolean handleMultiMic(ViewGroup group, MotionEvent event, boolean consume, boolean clickable) {
        Logger2.info(TAG, "MultiMicTouchEventHandler intercepted = " + consume + " event = "+event);
        if (!consume) {
            if (clickable) {
                // Passes the event to the group's own children, then claims it whatever the group
                // did with it.
                group.dispatchTouchEvent(event);
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    @Override
    public Class<? extends TouchComponent2>[] getDependencies() {
        return new Class[]{CameraZoomHandler.class, CameraClickHandler.class};
    }
}
