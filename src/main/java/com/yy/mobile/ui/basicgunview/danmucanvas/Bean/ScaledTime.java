/*
 * Keeps a base duration and that value multiplied by a scale factor, recomputing the public
 * scaledTime whenever either one changes.
 */
package com.yy.mobile.ui.basicgunview.danmucanvas.Bean;

public class ScaledTime {
    private long baseTime;
    public long scaledTime;
    private float scale = 1;

    public ScaledTime(long baseTime) {
        this.baseTime = baseTime;
        this.scaledTime = baseTime;
    }

    public void setBaseTime(long baseTimeMillis) {
        baseTime = baseTimeMillis;
        scaledTime = (long) (baseTime * scale);
    }

    public void setScale(float scale) {
        if (this.scale != scale) {
            this.scale = scale;
            // The cast truncates toward zero: base 5 at scale 0.5 gives 2.
            this.scaledTime = (long) (baseTime * scale);
        }
    }
}
