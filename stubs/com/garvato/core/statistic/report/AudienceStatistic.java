// Stand-in for the host's AudienceStatistic statistics model.
package com.garvato.core.statistic.report;

import com.garvato.core.statistic.CostCommonOptionSampling;

/**
 * Time from the audience list being shown to being loaded.
 */
public class AudienceStatistic extends CostCommonOptionSampling {

    public void onAudienceShow() {
        onSampleBegin();
    }

    public void onAudienceLoaded() {
        onSampleEnd();
    }
}
