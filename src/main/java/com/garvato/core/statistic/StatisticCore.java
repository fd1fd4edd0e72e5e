package com.garvato.core.statistic;

public interface StatisticCore {
}
