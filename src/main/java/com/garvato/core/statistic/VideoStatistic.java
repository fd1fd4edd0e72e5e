package com.garvato.core.statistic;

/**
 * Time the video is watched.
 */
public class VideoStatistic extends CostCommonOptionSampling {

    public void resetState() {
        onSampleCancel();
    }
}
