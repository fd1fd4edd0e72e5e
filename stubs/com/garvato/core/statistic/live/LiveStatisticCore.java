// Stand-in for the host's LiveStatisticCore statistics model.
package com.garvato.core.statistic.live;

import com.garvato.core.statistic.CostCommonOptionSampling;

/**
 * Time from the anchor auth request to its answer.
 */
public class LiveStatisticCore extends CostCommonOptionSampling {

    public void onAnchorAuthSuccess() {
        endSampling(true, 0);
    }

    public void reportFailure() {
        endSampling(false, 0);
    }
}
