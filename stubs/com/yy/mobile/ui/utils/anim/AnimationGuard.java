// Stand-in for the host app's animation guard: a view draws on its own hardware layer while an animation keyed by
// name runs, and goes back to normal drawing when it ends.
package com.yy.mobile.ui.utils.anim;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class AnimationGuard {

    private static final Map<String, View> RUNNING = new HashMap<>();

    public static void begin(String key, View view) {
        if (view == null) {
            return;
        }
        end(key);
        RUNNING.put(key, view);
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public static void end(String key) {
        View view = RUNNING.remove(key);
        if (view != null) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }
}
