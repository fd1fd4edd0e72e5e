package com.yy.mobile.ui.widget.switchbutton;

public class Switch {
}
