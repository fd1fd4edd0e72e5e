package com.garvato.core.statistic;

/**
 * Time from the mic panel being created to its list being requested.
 */
public class MicOrderStatistic extends CostCommonOptionSampling {

    public void onPanelCreated() {
        onSampleBegin();
    }

    public void onMicListRequested() {
        onSampleEnd();
    }
}
