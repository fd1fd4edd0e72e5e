package com.yy.mobile.ui.widget.labelView;

public class LabelView {
}
