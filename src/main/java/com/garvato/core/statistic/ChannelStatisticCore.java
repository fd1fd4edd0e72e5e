package com.garvato.core.statistic;

/**
 * Times each stay in a channel, and counts the chat lines dropped during it by reason.
 */
public class ChannelStatisticCore extends CostCommonOptionSampling {
    private static final ChannelStatisticCore instance = new ChannelStatisticCore();
    private int rateLimitedCount;
    private int ticketFilteredCount;
    private int lengthFilteredCount;

    public static ChannelStatisticCore getInstance() {
        return instance;
    }

    public void onJoinChannel() {
        rateLimitedCount = 0;
        ticketFilteredCount = 0;
        lengthFilteredCount = 0;
        onSampleBegin();
    }

    public void onLeaveChannel() {
        onSampleEnd();
    }

    public void reportRateLimited(long uid) {
        rateLimitedCount++;
    }

    public void reportTicketFiltered(long uid) {
        ticketFilteredCount++;
    }

    public void reportLengthFiltered(long uid) {
        lengthFilteredCount++;
    }

    @Override
    public String toString() {
        return "ChannelStatisticCore{cost=" + cost + ", rateLimited=" + rateLimitedCount + ", ticketFiltered=" + ticketFilteredCount
                + ", lengthFiltered=" + lengthFilteredCount + '}';
    }
}
