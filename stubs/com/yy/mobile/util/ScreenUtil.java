// Stand-in for the host app's ScreenUtil helper: the screen size from DensityUtil.
package com.yy.mobile.util;

public class ScreenUtil extends DensityUtil {
}
