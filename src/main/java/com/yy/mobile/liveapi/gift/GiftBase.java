package com.yy.mobile.liveapi.gift;

import java.util.HashMap;
import java.util.Map;

/**
 * A gift between two users as the host describes it, with its settings.
 */
public class GiftBase {
    public long fromId;
    public long toId;
    public String fromName;
    public String toName;
    public int type;
    public int num;
    public Map<String, String> extend = new HashMap<String, String>();
    public Map<String, String> configs = new HashMap<String, String>();
}
