/*
 * Decides whether an event on a preview container should be claimed. An already consumed event is
 * claimed at once. ACTION_UP is claimed only when it lands on a clickable or long-clickable
 * descendant. Every other action returns false.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.yy.mobile.util.log.Logger2;

abstract public class AbstractPreviewHandler extends AbstractTouchHandler {

    private static final String TAG = "TouchEventHandler";

    @Override
    public boolean onHandle(View view, MotionEvent event, boolean consume, boolean clickable) {
        // Subclasses must pass a ViewGroup, or the cast throws ClassCastException.
        ViewGroup previewGroup = (ViewGroup) view;
        return handleGroup(previewGroup, event, consume, clickable);
    }

    public boolean handleGroup(ViewGroup group, MotionEvent event, boolean consume, boolean clickable) {

        if (consume) return true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                return findClickableChild(group, event);
        }

        return false;
    }

    /**
     * Searches depth first through children that contain the touch point. A clickable hit ends the
     * search. A non-clickable ViewGroup hit is searched in turn, and a false result lets the loop
     * try later siblings.
     */
    protected boolean findClickableChild(ViewGroup group, MotionEvent event) {
        boolean child = false;
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (TouchUtils.isInside(event, v)) {
                if (v.isClickable() || v.isLongClickable()) {
                    Logger2.info(TAG, "PreviewForShowClickHandler hit v = " + v);
                    return true;
                } else if (v instanceof ViewGroup) {
                    child = findClickableChild((ViewGroup) v, event);
                    if (child) {
                        return true;
                    }
                }
            }
        }

        return child;
    }

}
