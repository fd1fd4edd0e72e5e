// Stand-in for the channel SDK's mic queue snapshot.
package com.yy.mobile.sdkwrapper.yylive;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's current mic queue (type 1) or multi-mic list (type 2) of a top channel.
 */
public class MicInfo {
    private final List<Long> uids;
    private final int time;

    private MicInfo(List<Long> uids, int time) {
        this.uids = uids;
        this.time = time;
    }

    public static MicInfo of(int type, long topSid) {
        List<Long> source = type == 2 ? YyLiveSdk.INSTANCE.multiMicLists(topSid) : YyLiveSdk.INSTANCE.micQueue(topSid);
        return new MicInfo(new ArrayList<>(source), 0);
    }

    public List<Long> getUids() {
        return uids;
    }

    /** Seconds left for the first user on the queue; the stand-in gives no time limit. */
    public int getTime() {
        return time;
    }
}
