package com.garvato.core.statistic;

/**
 * The live-room statistics: the channel last opened from a home item.
 */
public class StatisticLiveCore {
    private long homeItemTopSid;
    private long homeItemSubSid;

    public void reportHomeItem(long topSid, long subSid) {
        homeItemTopSid = topSid;
        homeItemSubSid = subSid;
    }
}
