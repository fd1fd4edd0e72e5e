// Stand-in for the channel SDK's MicTimeoutEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for a mic queue change of type 9.
 */
public class MicTimeoutEvent extends MaixuEvent {
    private final long uid;

    public MicTimeoutEvent(long topSid, long uid) {
        super(topSid, 9);
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }
}
