// Stand-in for the channel SDK's role record: a user's role in one sub-channel.
package com.yy.mobile.bizmodel.userinfo;

public class RolerItem {

    private final long subSid;
    private final int roler;

    public RolerItem(long subSid, int roler) {
        this.subSid = subSid;
        this.roler = roler;
    }

    public long getSubSid() {
        return subSid;
    }

    public int getRoler() {
        return roler;
    }
}
