// Stand-in for the host's video quality statistics core.
package com.garvato.core.pcu;

import com.garvato.core.IBaseCore;

public interface VideoStatisticsCore extends IBaseCore {

    VideoStatisticsData getVideoStatisticsData();

    /** The app went to the background: time spent there is counted until endBackGroupStatistic. */
    void startBackGroupStatistic();

    void endBackGroupStatistic();
}
