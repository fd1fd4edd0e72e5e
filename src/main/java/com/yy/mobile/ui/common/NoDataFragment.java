package com.yy.mobile.ui.common;

public class NoDataFragment {
}
