package com.yy.mobile.ui.utils;

public class CommonWebPopupComponent {
}
