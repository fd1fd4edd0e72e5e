// Stand-in for the host's JoinChannelStatistic statistics model.
package com.garvato.core.statistic.report;

import com.garvato.core.statistic.CostCommonOptionSampling;

/**
 * Time an anchor takes to join the channel of the live.
 */
public class JoinChannelStatistic extends CostCommonOptionSampling {

    public void reportStart() {
        onSampleBegin();
    }

    public void reportSuccess() {
        endSampling(true, 0);
    }
}
