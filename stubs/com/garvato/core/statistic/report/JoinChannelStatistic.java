// Stand-in for the host SDK's JoinChannelStatistic.
package com.garvato.core.statistic.report;

public class JoinChannelStatistic {
}
