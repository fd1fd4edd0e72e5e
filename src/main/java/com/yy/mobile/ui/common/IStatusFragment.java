package com.yy.mobile.ui.common;

public interface IStatusFragment {
}
