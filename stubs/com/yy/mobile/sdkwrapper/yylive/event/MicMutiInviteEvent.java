// Stand-in for the channel SDK's MicMutiInviteEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for a mic queue change of type 17.
 */
public class MicMutiInviteEvent extends MaixuEvent {
    private final long uid;

    public MicMutiInviteEvent(long topSid, long uid) {
        super(topSid, 17);
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }
}
