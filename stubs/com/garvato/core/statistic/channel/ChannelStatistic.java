// Stand-in for the host SDK's ChannelStatistic.
package com.garvato.core.statistic.channel;

public class ChannelStatistic {
}
