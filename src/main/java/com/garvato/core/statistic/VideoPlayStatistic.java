package com.garvato.core.statistic;

/**
 * Time until the video starts playing.
 */
public class VideoPlayStatistic extends CostCommonOptionSampling {

    public void onPlayStart() {
        endSampling(true, 0);
    }
}
