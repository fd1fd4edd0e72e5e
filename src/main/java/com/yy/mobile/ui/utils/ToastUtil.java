package com.yy.mobile.ui.utils;

/**
 * The toasts of {@link ToastUtils} under the name its callers use.
 */
public class ToastUtil extends ToastUtils {
}
