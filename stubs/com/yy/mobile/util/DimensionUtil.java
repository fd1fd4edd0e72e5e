// Stand-in for the host app's DimensionUtil helper: DensityUtil's conversions.
package com.yy.mobile.util;

public class DimensionUtil extends DensityUtil {
}
