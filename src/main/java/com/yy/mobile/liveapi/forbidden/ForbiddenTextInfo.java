/*
 * Plain mutable record of topSid, subSid, uid, a disable flag and an int type; all five public
 * fields are set by the constructor and printed by toString.
 */
package com.yy.mobile.liveapi.forbidden;

public class ForbiddenTextInfo {
    public long topSid;
    public long subSid;
    public long uid;
    public boolean disable;
    public int type;

    /**
     * Copies each argument into the field of the same name with no checks, so zero ids or any type
     * value are kept as given.
     */
    public ForbiddenTextInfo(long topSid, long subSid, long uid, boolean disable, int type) {
        this.topSid = topSid;
        this.subSid = subSid;
        this.uid = uid;
        this.disable = disable;
        this.type = type;
    }

    @Override
    public String toString() {
        return "[ForbbiddenTextInfo]={mTopSid=" + this.topSid + ", mSubSid=" + this.subSid + ", mUid=" + this.uid + ", mDisable=" + this.disable + ", mType" + this.type + "+}";
    }
}
