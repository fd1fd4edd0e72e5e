// Stand-in for the host app's dialog button item: a button's text and what its click does.
package com.yy.mobile.ui.widget.dialog;

public class ButtonItem {

    public interface OnClickListener {
        void onClick();
    }

    public final CharSequence text;
    public final OnClickListener listener;

    public ButtonItem(CharSequence text, OnClickListener listener) {
        this.text = text;
        this.listener = listener;
    }
}
