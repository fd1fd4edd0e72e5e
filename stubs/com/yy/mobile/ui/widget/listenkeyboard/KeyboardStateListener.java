// Stand-in for the host app's keyboard listener: told when the soft keyboard shows or hides; each listener overrides
// the name it uses.
package com.yy.mobile.ui.widget.listenkeyboard;

public interface KeyboardStateListener {

    default void onKeyboardStateChanged(boolean shown) {
        onStateChange(shown);
    }

    default void onStateChange(boolean shown) {
    }
}
