package com.garvato.core.statistic;

/**
 * Time from entering the channel to its first video.
 */
public class VideoEnterStatistic extends CostCommonOptionSampling {

    public void reportStat() {
        onSampleEnd();
    }
}
