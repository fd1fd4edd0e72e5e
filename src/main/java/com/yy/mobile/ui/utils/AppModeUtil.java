package com.yy.mobile.ui.utils;

/**
 * The display states of {@link UiUtils} under the name its callers use.
 */
public class AppModeUtil extends UiUtils {
}
