// Stand-in for the channel SDK's MicLeaveEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

import java.util.List;

/**
 * The channel SDK's event for a mic queue change of type 10.
 */
public class MicLeaveEvent extends MaixuEvent {
    private final List<Long> uids;

    public MicLeaveEvent(long topSid, List<Long> uids) {
        super(topSid, 10);
        this.uids = uids;
    }

    public List<Long> getUids() {
        return uids;
    }
}
