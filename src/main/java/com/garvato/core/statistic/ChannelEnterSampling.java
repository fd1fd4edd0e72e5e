package com.garvato.core.statistic;

/**
 * Time from the join to the first video; ended by the first video frame or the join result.
 */
public class ChannelEnterSampling extends CostCommonOptionSampling {

    public void setFirstVideo(boolean success, int code) {
        endSampling(success, code);
    }

    public void reportEnter() {
        onSampleEnd();
    }
}
