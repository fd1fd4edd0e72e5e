package com.garvato.core.statistic;

/**
 * Time from the audience view being created to its list arriving.
 */
public class StatisticCoreExt extends CostCommonOptionSampling {

    public void onAudienceViewCreated() {
        onSampleBegin();
    }

    public void onAudienceListAdded() {
        onSampleEnd();
    }
}
