package com.yy.mobile.ui.widget.pager;

public class SelectedViewPager {
}
