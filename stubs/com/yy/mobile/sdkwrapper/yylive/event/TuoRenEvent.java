// Stand-in for the channel SDK's TuoRenEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for the user moved to another sub-channel.
 */
public class TuoRenEvent {
    private final long newSubSid;

    public TuoRenEvent(long newSubSid) {
        this.newSubSid = newSubSid;
    }

    public long getNewSubSid() {
        return newSubSid;
    }
}
