package com.yy.mobile.ui.widget.swipeloadingview.log;

public class SwipeLog {
}
