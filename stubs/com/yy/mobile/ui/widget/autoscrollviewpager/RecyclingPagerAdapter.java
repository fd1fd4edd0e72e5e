package com.yy.mobile.ui.widget.autoscrollviewpager;

public class RecyclingPagerAdapter {
}
