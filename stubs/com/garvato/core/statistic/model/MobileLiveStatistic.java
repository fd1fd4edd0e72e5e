// Stand-in for the host SDK's MobileLiveStatistic.
package com.garvato.core.statistic.model;

public class MobileLiveStatistic {
}
