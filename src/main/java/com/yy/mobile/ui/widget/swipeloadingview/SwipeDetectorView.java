package com.yy.mobile.ui.widget.swipeloadingview;

public class SwipeDetectorView {
}
