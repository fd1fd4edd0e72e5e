package com.yy.mobile.ui.widget.bubblelayout;

public class BubbleLayout {
}
