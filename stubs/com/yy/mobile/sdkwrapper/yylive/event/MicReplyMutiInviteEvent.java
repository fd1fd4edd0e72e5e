// Stand-in for the channel SDK's MicReplyMutiInviteEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for a mic queue change of type 18.
 */
public class MicReplyMutiInviteEvent extends MaixuEvent {
    private final long uid;
    private final boolean accept;

    public MicReplyMutiInviteEvent(long topSid, long uid, boolean accept) {
        super(topSid, 18);
        this.uid = uid;
        this.accept = accept;
    }

    public long getUid() {
        return uid;
    }

    public boolean isAccept() {
        return accept;
    }
}
