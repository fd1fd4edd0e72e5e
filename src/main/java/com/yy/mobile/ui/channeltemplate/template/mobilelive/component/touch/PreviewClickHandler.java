/*
 * Logs each event and defers to AbstractPreviewHandler, so it claims an ACTION_UP only when that
 * event lands on a clickable descendant of the preview group, or when the event was already
 * consumed.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.yy.mobile.util.log.Logger2;

public class PreviewClickHandler extends AbstractPreviewHandler {

    private static final String TAG = "TouchEventHandler";

    @Override
    public boolean onHandle(View view, MotionEvent event, boolean consume, boolean clickable) {
        // Passes through to the base class, which casts to ViewGroup and calls handleGroup.
        return super.onHandle(view, event, consume, clickable);
    }

    @Override
    public boolean handleGroup(ViewGroup group, MotionEvent event, boolean consume, boolean clickable) {
        Logger2.info(TAG, "PreviewClickHandler intercepted = " + consume + " event = "+event);
        return super.handleGroup(group, event, consume, clickable);
    }

    @Override
    public Class<? extends TouchComponent2>[] getDependencies() {
        // Depends only on CameraClickHandler.
        return new Class[]{CameraClickHandler.class};
    }
}
