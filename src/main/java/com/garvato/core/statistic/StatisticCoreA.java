package com.garvato.core.statistic;

/**
 * Time the media view is shown.
 */
public class StatisticCoreA extends CostCommonOptionSampling {

    public void report() {
        onSampleEnd();
    }

    public void reset() {
        onSampleCancel();
    }
}
