package com.yy.mobile.ui.utils;

/**
 * The density conversions of {@link com.yy.mobile.util.DensityUtil} under the name its callers use.
 */
public class DimensionUtils extends com.yy.mobile.util.DensityUtil {
}
