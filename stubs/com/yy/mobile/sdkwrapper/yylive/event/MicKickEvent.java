// Stand-in for the channel SDK's MicKickEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for a mic queue change of type 6.
 */
public class MicKickEvent extends MaixuEvent {
    private final long uid;
    private final long admin;

    public MicKickEvent(long topSid, long uid, long admin) {
        super(topSid, 6);
        this.uid = uid;
        this.admin = admin;
    }

    public long getUid() {
        return uid;
    }

    public long getAdmin() {
        return admin;
    }
}
