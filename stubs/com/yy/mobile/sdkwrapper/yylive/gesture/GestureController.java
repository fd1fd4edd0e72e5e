// Stand-in for the host SDK's GestureController.
package com.yy.mobile.sdkwrapper.yylive.gesture;

import android.content.Context;
import android.view.MotionEvent;

public class GestureController {
    private boolean enabled;
    private float zoom;
    private ValueListener valueListener;

    public void start() {
        enabled = true;
    }

    public void stop() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static GestureController create(Context context) {
        return new GestureController();
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void resetZoom() {
        zoom = 0;
    }

    public boolean hasZoomed() {
        return zoom != 0;
    }

    public void onTouchEvent(MotionEvent event) {
    }

    public void setValueListener(ValueListener listener) {
        this.valueListener = listener;
    }

    public interface ValueListener {
        void onValueChanged(float value);
    }
}
