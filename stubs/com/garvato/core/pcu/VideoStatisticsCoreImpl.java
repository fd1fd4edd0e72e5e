// Stand-in for the host's video quality statistics core: keeps the figures the media core writes, and the time spent in the background.
package com.garvato.core.pcu;

import android.os.SystemClock;

import com.garvato.core.AbstractBaseCore;

public class VideoStatisticsCoreImpl extends AbstractBaseCore implements VideoStatisticsCore {
    private final VideoStatisticsData data = new VideoStatisticsData();
    private long backgroundSince;

    @Override
    public VideoStatisticsData getVideoStatisticsData() {
        return data;
    }

    @Override
    public void startBackGroupStatistic() {
        backgroundSince = SystemClock.elapsedRealtime();
    }

    @Override
    public void endBackGroupStatistic() {
        if (backgroundSince > 0) {
            data.backgroundMs += SystemClock.elapsedRealtime() - backgroundSince;
            backgroundSince = 0;
        }
    }
}
