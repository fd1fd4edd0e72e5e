/*
 * Turns a one-finger tap on the camera view into listener callbacks. ACTION_DOWN records the start
 * point and sets pressed. A move farther than CLICK_SLOP clears pressed. An ACTION_UP while still
 * pressed fires onPress, then onClick and onRelease unless the live config reports any of four
 * modes. The press state lasts across the calls of one gesture. The result is false whenever the
 * event was not already consumed.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch;

import android.view.MotionEvent;

import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch.callback.CameraClickListener;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.media.LiveConfig;

public class CameraClickHandler implements TouchComponent2<CameraClickListener> {
    public static final String TAG = "TouchEventHandler";

    private static final float CLICK_SLOP = 30;

    private ListenerList<CameraClickListener> listeners = new ListenerList<>();

    private float downX;
    private float downY;

    private boolean pressed = false;

    @Override
    public boolean handleTouch(CameraClickListener callback, MotionEvent motionEvent,
                               boolean consume) {
        return handleCameraClick(callback, motionEvent, consume);
    }

    @Override
    public Class<? extends TouchComponent2>[] getDependencies() {
        // Declares no handlers that this one depends on.
        return null;
    }

    @Override
    public ListenerList<CameraClickListener> getHandler() {
        return listeners;
    }

    public boolean handleCameraClick(CameraClickListener callback, MotionEvent event, boolean consume) {

        if (callback == null) {
            return false;
        }

       Logger2.info(TAG, "CameraClickHandler intercepted = " + consume + " event = "+event);

        // An already consumed event returns true before any press state is touched.
        if (consume) return true;

        final CameraClickListener listener = callback;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Each gesture starts pressed. A move beyond CLICK_SLOP clears it.
                pressed = true;
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a down at (100, 100) and a move to (120, 125) are about 32 px apart,
                // which is over 30, so pressed clears and the later ACTION_UP fires nothing.
                if (pressed && distance(downX, downY, event.getX(), event.getY()) > CLICK_SLOP) {
                    pressed = false;
                }
                break;
            default:
                break;
        }

        // onPress fires before the config check, so the listener still gets it when onClick and
        // onRelease are skipped.
        if (pressed && event.getAction() == MotionEvent.ACTION_UP) {
            listener.onPress(event);

            LiveConfig config = (LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig();

            if (config.isAr() || config.isAcross() || config.isYyAssist() || config.isOutDevice()) {
                return false;
            }

            listener.onClick(event.getRawX(), event.getRawY());
            listener.onRelease(event);
        }
        return false;
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

}
