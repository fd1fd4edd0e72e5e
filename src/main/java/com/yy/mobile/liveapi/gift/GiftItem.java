package com.yy.mobile.liveapi.gift;

import java.util.Map;

/**
 * One paid gift of a broadcast, as the host's gift listeners see it.
 */
public class GiftItem {
    public int type;
    public int num;
    public long fromId;
    public long toId;
    public String fromName;
    public String toName;
    public Map<String, String> extend;
}
