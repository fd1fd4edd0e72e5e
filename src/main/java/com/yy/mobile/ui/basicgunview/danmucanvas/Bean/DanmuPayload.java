/*
 * Wraps any object with an index, a line index and a selected flag; the one-argument constructor
 * sets the line to -1.
 */
package com.yy.mobile.ui.basicgunview.danmucanvas.Bean;

public class DanmuPayload {
    public Object data = null;
    public int index;
    public int lineIndex;
    public boolean selected = false;

    public DanmuPayload(Object obj) {
        data = obj;
        lineIndex = -1;
    }

    public DanmuPayload(Object obj, boolean selected, int line) {
        data = obj;
        this.selected = selected;
        lineIndex = line;
    }
}
