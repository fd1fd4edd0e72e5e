// Stand-in for the host's MobileLiveStatisticApi statistics model.
package com.garvato.core.statistic.mobilelive;

import com.garvato.core.statistic.CostCommonOptionSampling;

/**
 * Time the screen-capture encoder runs at one resolution.
 */
public class MobileLiveStatisticApi extends CostCommonOptionSampling {

    public void onEncodeResolutionChanged() {
        onSampleBegin();
    }

    public void onEncodeStopped() {
        onSampleEnd();
    }
}
