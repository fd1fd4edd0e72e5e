package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Geometry of the touches the handlers share.
 */
public class TouchUtils {

    /** Puts the event's location into the view's own coordinates (from the event's screen position). */
    public static void markView(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        event.setLocation(event.getRawX() - location[0], event.getRawY() - location[1]);
    }

    /** Whether the event, in the view's coordinates, lies inside the view. */
    public static boolean isInside(MotionEvent event, View view) {
        return event.getX() >= 0 && event.getY() >= 0 && event.getX() < view.getWidth() && event.getY() < view.getHeight();
    }

    /** The distance between the first two pointers. */
    public static float spacing(MotionEvent event) {
        return distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
