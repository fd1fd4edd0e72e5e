package com.yy.mobile.ui.utils;

/**
 * The display states of {@link UiUtils} under the name its callers use.
 */
public class UiModeUtils extends UiUtils {
}
