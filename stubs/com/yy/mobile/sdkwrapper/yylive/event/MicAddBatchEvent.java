// Stand-in for the channel SDK's MicAddBatchEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

import java.util.List;

/**
 * The channel SDK's event for a mic queue change of type 3.
 */
public class MicAddBatchEvent extends MaixuEvent {
    private final List<Long> uids;

    public MicAddBatchEvent(long topSid, List<Long> uids) {
        super(topSid, 3);
        this.uids = uids;
    }

    public List<Long> getUids() {
        return uids;
    }
}
