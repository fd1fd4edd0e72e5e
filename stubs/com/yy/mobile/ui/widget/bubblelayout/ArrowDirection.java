package com.yy.mobile.ui.widget.bubblelayout;

public enum ArrowDirection {
}
