package com.yy.mobile.ui.channelofficialInfo;

/**
 * One anchor of an official channel's anchor list, as the server's JSON gives it; isSubscribe and isCurrent are
 * filled in by the list.
 */
public class AnchorInfo {
    public long uid;
    public String name;
    public String avatar;
    public String desc;
    public long startTime;
    public boolean isSubscribe;
    public boolean isCurrent;
}
