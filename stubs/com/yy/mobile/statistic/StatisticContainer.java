// Stand-in for the host app's statistics container: takes finished statistics data and logs it (nothing is sent anywhere).
package com.yy.mobile.statistic;

import com.yy.mobile.util.log.Logger2;

public class StatisticContainer {

    public void addData(Object data) {
        Logger2.info("StatisticContainer", "statistics data: %s", data);
    }
}
