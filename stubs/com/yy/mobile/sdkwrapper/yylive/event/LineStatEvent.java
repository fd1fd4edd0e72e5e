// Stand-in for the channel SDK's LineStatEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

import java.util.TreeMap;

/**
 * The channel SDK's event for online counts per sub-channel.
 */
public class LineStatEvent {
    private final boolean success;
    private final int batchIndex;
    private final TreeMap<Long, Integer> onlineCounts;
    private final int errId;

    public LineStatEvent(boolean success, int batchIndex, TreeMap<Long, Integer> onlineCounts, int errId) {
        this.success = success;
        this.batchIndex = batchIndex;
        this.onlineCounts = onlineCounts;
        this.errId = errId;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getBatchIndex() {
        return batchIndex;
    }

    public TreeMap<Long, Integer> getOnlineCounts() {
        return onlineCounts;
    }

    public int getErrId() {
        return errId;
    }
}
