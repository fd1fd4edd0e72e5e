package com.garvato.core.statistic;

/**
 * Time to enter a channel, for the channel it was started for.
 */
public class ChannelEnterStatistic extends CostCommonOptionSampling {

    protected long topSid;
    protected long subSid;

    /** A channel opened from a home item starts its sample here. */
    public void reportHomeItem(long topSid, long subSid) {
        setSid(topSid, subSid);
    }

    public void setSid(long topSid, long subSid) {
        this.topSid = topSid;
        this.subSid = subSid;
        onSampleBegin();
    }
}
