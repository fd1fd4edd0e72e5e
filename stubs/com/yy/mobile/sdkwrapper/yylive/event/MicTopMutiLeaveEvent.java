// Stand-in for the channel SDK's MicTopMutiLeaveEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for a mic queue change of type 21.
 */
public class MicTopMutiLeaveEvent extends MaixuEvent {
    private final long first;

    public MicTopMutiLeaveEvent(long topSid, long first) {
        super(topSid, 21);
        this.first = first;
    }

    public long getFirst() {
        return first;
    }
}
