/*
 * Maps a two-finger pinch to a camera zoom level. A second finger landing more than 30 px from the
 * first starts scaling. Each later move compares the finger spacing with the last accepted spacing
 * and steps zoomLevel by diff / ZOOM_STEP. The level is clamped between 0 and the camera's
 * maximum, then sent to the callback. zoomLevel carries over from one gesture to the next.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch;

import android.view.MotionEvent;

import com.yy.mobile.sdkwrapper.video.camera.YYCamera;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch.callback.CameraTouchCallback;
import com.yy.mobile.util.log.Logger2;

public class CameraZoomHandler implements TouchComponent2<CameraTouchCallback> {

    public static final String TAG = "TouchEventHandler";

    private static final int ZOOM_THRESHOLD = 30;
    private static final int ZOOM_STEP = 10;

    private int zoomLevel;
    private int maxZoom;

    private float lastDistance;
    private boolean scaling = false;

    private ListenerList<CameraTouchCallback> listeners = new ListenerList<>();

    @Override
    public boolean handleTouch(CameraTouchCallback callback, MotionEvent motionEvent, boolean consume) {
        return handleZoom(callback, motionEvent, consume);
    }

    @Override
    public Class<TouchComponent2>[] getDependencies() {
        // Declares CameraClickHandler as a dependency.
        return new Class[]{CameraClickHandler.class};
    }

    @Override
    public ListenerList<CameraTouchCallback> getHandler() {
        return listeners;
    }

    public boolean handleZoom(CameraTouchCallback callback, MotionEvent event, boolean consume) {
        if (callback == null) {
            return false;
        }

        final CameraTouchCallback listener = callback;

        Logger2.info(TAG, "CamerZoomHandler intercepted = " + consume + " event = "+event);

        if (consume) return true;

        // Masking strips the pointer index, so a second finger going down matches
        // ACTION_POINTER_DOWN.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = TouchUtils.spacing(event);
                if (lastDistance > ZOOM_THRESHOLD) {
                    scaling = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scaling && event.getPointerCount() > 1) {
                    float newDistance = TouchUtils.spacing(event);
                    int diff = (int) (newDistance - lastDistance);
                    // The thresholds differ by direction: spreading must exceed 30 px, while
                    // pinching in needs only more than 10. Example: a last spacing of 200 and a
                    // new one of 245 give diff 45 and +4 levels, and 245 becomes the new base. A
                    // new spacing of 188 gives diff -12 and -1 level. A diff of 25 changes nothing
                    // and keeps the base, so small moves add up.
                    if (diff > ZOOM_THRESHOLD || diff < -ZOOM_STEP) {
                        zoomLevel += (diff / ZOOM_STEP);
                        lastDistance = newDistance;
                        // The maximum is read only when a step happens. Until the first step,
                        // setScale receives the field's earlier value, which starts at 0.
                        maxZoom = YYCamera.getInstance().getMaxZoom2();
                        if (zoomLevel > maxZoom) {
                            zoomLevel = maxZoom;
                        }
                        if (zoomLevel < 0) {
                            zoomLevel = 0;
                        }
                    }
                    // Runs on every two-finger move while scaling, even when the level did not
                    // change.
                    listener.showZoomBar();
                    listener.setScale(zoomLevel, maxZoom);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                scaling = false;
                break;
        }

        // True from the second finger down until a finger lifts or the gesture is cancelled.
        return scaling;
    }
}
