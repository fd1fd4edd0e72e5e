// Stand-in for the channel SDK's MicTurnEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for a mic queue change of type 8.
 */
public class MicTurnEvent extends MaixuEvent {
    private final long uid;
    private final int time;

    public MicTurnEvent(long topSid, long uid, int time) {
        super(topSid, 8);
        this.uid = uid;
        this.time = time;
    }

    public long getUid() {
        return uid;
    }

    public int getTime() {
        return time;
    }
}
