/*
 * Forwards events inside the preview group to that group and reports whether a one-finger gesture
 * has slid more than 30 px from its start. ACTION_DOWN resets moved and records the start point. A
 * later move sets moved once the distance passes the threshold, and it stays set until the next
 * ACTION_DOWN. Events with more than one pointer return false.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.yy.mobile.util.log.Logger2;

public class PreviewSlideHandler extends AbstractTouchHandler {

    public static final String TAG = "TouchEventHandler";

    private static final int SLIDE_THRESHOLD = 30;

    private float downX;
    private float downY;

    private boolean moved = false;

    @Override
    public boolean onHandle(View view, MotionEvent event, boolean consume, boolean clickable) {
        return handleSlide((ViewGroup) view, event, consume, clickable);
    }

    @Override
    public Class[] getDependencies() {
        // Declares four dependencies: both preview click handlers and both camera handlers.
        return new Class[]{PreviewClickHandler.class, PreviewForShowClickHandler.class, CameraZoomHandler.class, CameraClickHandler.class};
    }

    public boolean handleSlide(ViewGroup group, MotionEvent event, boolean consume, boolean clickable) {

        Logger2.info(TAG, "PreviewSlideHandler intercepted = " + consume + " event = " + event);

        if (consume) return true;

        // Events outside the view are neither forwarded nor tracked, so moved keeps its last
        // value.
        if (!clickable) {
            return false;
        }

        // The group receives the event even when this method goes on to return false.
        group.dispatchTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                downX = event.getX();
                downY = event.getY();
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (!moved && TouchUtils.distance(event.getX(), event.getY(), downX, downY) > SLIDE_THRESHOLD) {
                    moved = true;
                }
                break;
        }

        // With a second finger down the result is false, even when moved is already true.
        if (event.getPointerCount() > 1) {
            return false;
        }


        return moved;
    }

}
