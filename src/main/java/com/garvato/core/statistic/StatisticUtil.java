package com.garvato.core.statistic;

import com.yy.mobile.statistic.StatisticManager;

/**
 * The statistics registry under the name the sampling models use.
 */
public class StatisticUtil {

    public static StatisticManager getInstance() {
        return StatisticManager.getInstance();
    }
}
