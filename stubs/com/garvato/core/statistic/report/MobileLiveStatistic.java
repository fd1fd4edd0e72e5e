// Stand-in for the host SDK's MobileLiveStatistic.
package com.garvato.core.statistic.report;

public class MobileLiveStatistic {
}
