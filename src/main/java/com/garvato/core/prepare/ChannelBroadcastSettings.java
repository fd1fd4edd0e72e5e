package com.garvato.core.prepare;

import java.util.HashMap;
import java.util.Map;

/**
 * Video settings and broadcast groups the prepare steps hand to the media engine before a join.
 */
public final class ChannelBroadcastSettings {
    private static final Map<Integer, Integer> videoSettings = new HashMap<>();
    private static int broadCastGroupTop;
    private static long broadCastGroupSub;
    private static long broadCastGroupAlt;

    private ChannelBroadcastSettings() {
    }

    public static synchronized void setVideoSetting(int key, int value) {
        videoSettings.put(key, value);
    }

    public static synchronized Integer getVideoSetting(int key) {
        return videoSettings.get(key);
    }

    public static int getBroadCastGroupTop() {
        return broadCastGroupTop;
    }

    public static long getBroadCastGroupSub() {
        return broadCastGroupSub;
    }

    public static long getBroadCastGroupAlt() {
        return broadCastGroupAlt;
    }
}
