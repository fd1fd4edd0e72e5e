// Stand-in for the channel SDK's ForbiddenTextEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for a user forbidden or allowed to type.
 */
public class ForbiddenTextEvent {
    private final int type;
    private final long topSid;
    private final long subSid;
    private final long uid;
    private final boolean forbidden;
    private final long admin;

    public ForbiddenTextEvent(int type, long topSid, long subSid, long uid, boolean forbidden, long admin) {
        this.type = type;
        this.topSid = topSid;
        this.subSid = subSid;
        this.uid = uid;
        this.forbidden = forbidden;
        this.admin = admin;
    }

    public int getType() {
        return type;
    }

    public long getTopSid() {
        return topSid;
    }

    public long getSubSid() {
        return subSid;
    }

    public long getUid() {
        return uid;
    }

    public boolean isForbidden() {
        return forbidden;
    }

    public long getAdmin() {
        return admin;
    }
}
