package com.garvato.core.statistic;

/**
 * Time from entering the channel to receiving its sub-channel properties.
 */
public class ChannelGetInfoSampling extends CostCommonOptionSampling {

    public void requestSent() {
        onSampleBegin();
    }
}
