package com.garvato.core.statistic;

public class StatisticCoreA {
}
