package com.garvato.core.statistic;

/**
 * Time from a join to the first video played.
 */
public class ChannelJoinStatistic extends CostCommonOptionSampling {

    private long topSid;
    private long subSid;

    public void setChannel(long topSid, long subSid) {
        this.topSid = topSid;
        this.subSid = subSid;
        onSampleBegin();
    }

    /** A channel opened from a home item starts its sample here. */
    public void reportHomeItem(long topSid, long subSid) {
        setChannel(topSid, subSid);
    }

    public void onPlayStart() {
        endSampling(true, 0);
    }

    public void reportTime() {
        onSampleEnd();
    }

    public void report() {
        onSampleEnd();
    }

    public void reset() {
        onSampleCancel();
    }

    public void resetState() {
        onSampleCancel();
    }
}
