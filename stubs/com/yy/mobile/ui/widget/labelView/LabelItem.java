// Stand-in for the host app's label: a word with its id, type and colour.
package com.yy.mobile.ui.widget.labelView;

public class LabelItem {
    public String text;
    public int id;
    public int type;
    /** 0 keeps the label view's colour. */
    public int color;

    public LabelItem(String text) {
        this.text = text;
    }
}
