package com.garvato.core.statistic;

/**
 * Time spent in a channel, for the channel it was started for.
 */
public class ChannelExitStatistic extends ChannelEnterStatistic {
    public void recordSwitch(long sid, long ssid) {
    }
}
