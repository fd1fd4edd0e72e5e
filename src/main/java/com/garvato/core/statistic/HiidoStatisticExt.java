package com.garvato.core.statistic;

/**
 * Time from a page or popup being shown to being ready.
 */
public class HiidoStatisticExt extends CostCommonOptionSampling {

    public void recordPageShow() {
        onSampleBegin();
    }

    public void recordPageReady() {
        onSampleEnd();
    }

    public void reportViewShow() {
        onSampleBegin();
    }

    public void reportViewReady() {
        onSampleEnd();
    }

    public void reportPopupShow() {
        onSampleBegin();
    }
}
