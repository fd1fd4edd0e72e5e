// Stand-in for the host's MobileLiveStatistic statistics model.
package com.garvato.core.statistic.report;

import com.garvato.core.statistic.CostCommonOptionSampling;

/**
 * Time from the mobile-live page being shown to its report.
 */
public class MobileLiveStatistic extends CostCommonOptionSampling {

    public void reportPageView() {
        onSampleBegin();
    }

    public void report() {
        onSampleEnd();
    }
}
