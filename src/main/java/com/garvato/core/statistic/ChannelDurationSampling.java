package com.garvato.core.statistic;

/**
 * Time spent in the channel.
 */
public class ChannelDurationSampling extends CostCommonOptionSampling {
}
