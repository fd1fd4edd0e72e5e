// Stand-in for the host SDK's LiveStatisticCore.
package com.garvato.core.statistic.live;

public class LiveStatisticCore {
}
