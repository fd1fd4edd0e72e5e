package com.garvato.core.statistic;

/**
 * Time from the join request to the channel's answer.
 */
public class ChannelBaseStatistic extends CostCommonOptionSampling {
}
