/*
 * Holds one danmu entry: styled text, display mode, importance flag, time, colors, label and
 * render flags, with defaults for lifespan, color, text size and border color. Items order by time
 * through compareTime, which compareTo reaches by casting its argument.
 */
package com.yy.mobile.ui.basicgunview.danmucanvas.Bean;

import android.graphics.Color;
import android.text.Spannable;

public class DanmuItem2 implements Comparable {
    @Override
    public int compareTo(Object o) {
        // The cast throws ClassCastException for any argument that is not a DanmuItem2.
        return compareTime((DanmuItem2) o);
    }

    protected DanmuItem2(){

    }

    /**
     * Leaves time at 0 and color at its default.
     */
    public DanmuItem2(Spannable text, int mode, boolean important, boolean outlined) {
        this.text = text;
        this.mode = mode;
        this.important = important;
        this.outlined = outlined;
    }

    public DanmuItem2(Spannable text, int time, int textColor, int mode, boolean important) {
        this.text = text;
        this.mode = mode;
        this.important = important;
        this.time = time;
        this.color = textColor;
    }

    public DanmuItem2(Spannable text, int time, int textColor, int mode, boolean important, boolean outlined, String label, int borderColor) {
        this.text = text;
        this.time = time;
        this.color = textColor;
        this.mode = mode;
        this.important = important;
        this.outlined = outlined;
        this.label = label;
        this.borderColor = borderColor;
    }

    /**
     * Sets the same fields as the five-argument constructor above, with the arguments in a
     * different order; outlined stays false.
     */
    public DanmuItem2(Spannable content, int mode, boolean aBoolean, int timeout, int textColor) {
        this.text = content;
        this.mode = mode;
        this.important = aBoolean;
        this.time = timeout;
        this.color = textColor;
    }

    /**
     * Returns the other item's time minus this one's, so sorting puts later times first: with this
     * time 100 and the other 300 the result is 200, placing this item after the other. A null
     * argument returns this item's own time.
     */
    public int compareTime(DanmuItem2 another) {
        return another == null ? time : another.time - time;
    }

    public int lifespan = 5000;
    public int color = Color.rgb(240, 202, 3);
    public int textSize = 16;
    public int zIndex;
    public int mode;
    public boolean important;
    public int time = 0;
    public Spannable text;
    public int borderColor = 0xCC252525;
    public boolean outlined = false;
    public String label;
    public boolean cached = false;
    public boolean drawn = false;
}
