// Stand-in for the host app's sampling model base: a statistics model that can be copied for the container.
package com.yy.mobile.statistic;

public class BaseSamplingModel implements Cloneable {
}
