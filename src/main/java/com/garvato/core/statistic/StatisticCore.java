package com.garvato.core.statistic;

import com.yy.hiidostatis.defs.obj.Property;

public interface StatisticCore {
    default void countEventWithProperty(long arg0, String arg1, String arg2, Property statProperty) { }
    default void countEvent(long arg0, String arg1, String arg2) { }
    default void reportEvent(long arg0, String arg1, String arg2) { }
    default void reportEventWithProperty(long arg0, String arg1, String arg2, Property property) { }
    default void reportClickEvent(long arg0, String arg1, String arg2) { }
}
