package com.yy.mobile.ui.widget.horizontallist;

public class AbsHListView {
}
