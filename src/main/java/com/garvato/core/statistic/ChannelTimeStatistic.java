package com.garvato.core.statistic;

/**
 * Time from the join request to the channel being ready.
 */
public class ChannelTimeStatistic extends CostCommonOptionSampling {

    public void beginTiming() {
        onSampleBegin();
    }

    public void reportStart() {
        onSampleBegin();
    }

    public void reportTime() {
        onSampleEnd();
    }
}
