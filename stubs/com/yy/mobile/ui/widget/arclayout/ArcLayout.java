package com.yy.mobile.ui.widget.arclayout;

public class ArcLayout {
}
