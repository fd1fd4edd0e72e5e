package com.garvato.core.statistic;

/**
 * Time a page takes to load.
 */
public class LoadTimeStatistic extends CostCommonOptionSampling {

    public void markStart() {
        onSampleBegin();
    }

    public void markEnd() {
        onSampleEnd();
    }
}
