package com.garvato.core.statistic;

/**
 * Time to enter a channel, for the channel it was started for.
 */
public class ChannelEnterStatistic extends CostCommonOptionSampling {

    protected long topSid;
    protected long subSid;

    public void setSid(long topSid, long subSid) {
        this.topSid = topSid;
        this.subSid = subSid;
        onSampleBegin();
    }
}
