// Stand-in for the media SDK's camera preview view: a plain View that keeps the PK effects laid on
// it by tag; nothing is drawn.
package com.yy.mediaframework;

import android.content.Context;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public class CameraSurfaceView extends View {
    private final Map<String, String> joyPkEffects = new LinkedHashMap<>();

    public CameraSurfaceView(Context context) {
        super(context);
    }

    public void setJoyPkEffect(String effectPath, int index, String tag) {
        joyPkEffects.put(tag, effectPath);
    }

    public void removeJoyPkEffectWithTag(String tag) {
        joyPkEffects.remove(tag);
    }
}
