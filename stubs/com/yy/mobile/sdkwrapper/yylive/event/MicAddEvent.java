// Stand-in for the channel SDK's MicAddEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for a mic queue change of type 2.
 */
public class MicAddEvent extends MaixuEvent {
    private final long uid;

    public MicAddEvent(long topSid, long uid) {
        super(topSid, 2);
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }
}
