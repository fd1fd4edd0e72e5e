// Stand-in for the channel SDK's MicDoubleTimeEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for a mic queue change of type 7.
 */
public class MicDoubleTimeEvent extends MaixuEvent {
    private final long uid;
    private final long admin;
    private final int time;

    public MicDoubleTimeEvent(long topSid, long uid, long admin, int time) {
        super(topSid, 7);
        this.uid = uid;
        this.admin = admin;
        this.time = time;
    }

    public long getUid() {
        return uid;
    }

    public long getAdmin() {
        return admin;
    }

    public int getTime() {
        return time;
    }
}
