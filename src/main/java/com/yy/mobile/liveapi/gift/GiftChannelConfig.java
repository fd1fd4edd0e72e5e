/*
 * GiftBase subclass that adds level and notifyFlag ints and puts IS_CHANNELNOTIFY set to "true"
 * into the inherited configs map on construction.
 */
package com.yy.mobile.liveapi.gift;

public class GiftChannelConfig extends GiftBase {
    public static final String BC_TYPE = "BCTYPE";
    private static final String CHANNEL_NOTIFY_KEY = "IS_CHANNELNOTIFY";
    public int level;
    public int notifyFlag;

    public GiftChannelConfig() {
        this.configs.put("IS_CHANNELNOTIFY", "true");
    }
}
