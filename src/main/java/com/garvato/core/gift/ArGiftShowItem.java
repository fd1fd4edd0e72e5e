/*
 * Request to show one AR effect on a camera view; compareTo puts larger priority first, so with
 * priorities 3 and 1, 3 is taken first.
 */
package com.garvato.core.gift;

import com.yy.mobile.sdkwrapper.video.camera.CameraSurfaceViewCompat;

public class ArGiftShowItem implements Comparable {
    public CameraSurfaceViewCompat cameraView;
    public String effectPath;
    public int priority;

    public ArGiftShowItem(String effectPath, int priority) {
        this.effectPath = effectPath;
        this.priority = priority;
    }

    @Override
    public int compareTo(Object o) {
        return ((ArGiftShowItem) o).priority - this.priority;
    }
}
