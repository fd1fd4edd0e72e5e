package com.yy.mobile.ui.widget;

public class DrawableCenterTextView {
}
