package com.garvato.core.statistic;

import com.yy.hiidostatis.defs.obj.Property;

/**
 * The hiido statistics under the names some screens use (HiidoStatisticCore).
 */
public interface StatisticCore extends IHiidoStatisticCore {

    default void countEvent(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void countEventWithProperty(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }
}
