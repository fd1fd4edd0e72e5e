package com.yy.mobile.liveapi.gift;

import java.util.Map;

/**
 * A combo gift broadcast, as the host's gift listeners see it.
 */
public class GiftInfo {
    public long topChannel;
    public long subChannel;
    public long fromId;
    public long toId;
    public String fromName;
    public String toName;
    public int type;
    public int num;
    public int effectLv;
    public int showEffect;
    public int nowCombo;
    public int nextCombo;
    public Map<String, String> extend;
}
