package com.garvato.core.statistic;

public class VideoEnterStatistic {
}
