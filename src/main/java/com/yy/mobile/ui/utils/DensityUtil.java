package com.yy.mobile.ui.utils;

/**
 * The density conversions of {@link com.yy.mobile.util.DensityUtil} for the room screens.
 */
public class DensityUtil extends com.yy.mobile.util.DensityUtil {
}
