package com.yy.mobile.ui.widget.keyboard;

public class KeyboardRadioView {
}
