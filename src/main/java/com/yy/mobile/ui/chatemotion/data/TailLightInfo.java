package com.yy.mobile.ui.chatemotion.data;

import java.util.List;
import java.util.Map;

/**
 * The song choose tail lights, posted on the EventBus: one map per tail, with its "sid", "ssid" and "expireTime".
 */
public class TailLightInfo {
    public List<Map<String, String>> tailList;
}
