package com.yy.mobile.ui.widget.listenkeyboard;

public interface KeyboardStateListener {
}
