// Stand-in for the channel SDK's SetUserSpeakableEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

import java.util.List;

/**
 * The channel SDK's event for users allowed or forbidden to speak.
 */
public class SetUserSpeakableEvent {
    private final long topSid;
    private final long subSid;
    private final List<Long> uids;
    private final boolean speakable;
    private final long admin;

    public SetUserSpeakableEvent(long topSid, long subSid, List<Long> uids, boolean speakable, long admin) {
        this.topSid = topSid;
        this.subSid = subSid;
        this.uids = uids;
        this.speakable = speakable;
        this.admin = admin;
    }

    public long getTopSid() {
        return topSid;
    }

    public long getSubSid() {
        return subSid;
    }

    public List<Long> getUids() {
        return uids;
    }

    public boolean isSpeakable() {
        return speakable;
    }

    public long getAdmin() {
        return admin;
    }
}
