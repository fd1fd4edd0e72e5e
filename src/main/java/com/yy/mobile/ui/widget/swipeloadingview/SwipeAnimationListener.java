package com.yy.mobile.ui.widget.swipeloadingview;

public interface SwipeAnimationListener {
}
