// Stand-in for the channel SDK's MicOverMutiLimitEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for a mic queue change of type 20.
 */
public class MicOverMutiLimitEvent extends MaixuEvent {
    private final long first;

    public MicOverMutiLimitEvent(long topSid, long first) {
        super(topSid, 20);
        this.first = first;
    }

    public long getFirst() {
        return first;
    }
}
