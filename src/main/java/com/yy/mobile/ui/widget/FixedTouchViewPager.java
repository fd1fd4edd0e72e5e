package com.yy.mobile.ui.widget;

public class FixedTouchViewPager {
}
