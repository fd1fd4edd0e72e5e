package com.yy.mobile.ui.widget.listenkeyboard;

public class ListenIntoKeyboardShowOrHideRelativeLayout {
}
