package com.yy.mobile.ui.notify;

/**
 * A push notice the host hands to the room (INotifyClient onNotify): type 0 tells that an anchor
 * the user follows went live.
 */
public class NotifyInfo {
    public int type;
    public long anchorid;
    public String anchornick;
    public String photourl;
    public long topchid;
    public long subchid;
    /** What opening the notice leads to; skiplink is its link. */
    public int skiptype;
    public String skiplink;

    @Override
    public String toString() {
        return "NotifyInfo{type=" + type + ", anchorid=" + anchorid + ", anchornick=" + anchornick
                + ", topchid=" + topchid + ", subchid=" + subchid + ", skiptype=" + skiptype + ", skiplink=" + skiplink + "}";
    }
}
