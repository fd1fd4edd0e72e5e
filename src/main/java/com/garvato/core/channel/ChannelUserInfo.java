package com.garvato.core.channel;

import java.util.TreeMap;

/**
 * A channel member's record: name, gender, signature and role per sub-channel.
 */
public class ChannelUserInfo {
    public long userId;
    public String name;
    public int gender;
    public String sign;
    public TreeMap<Long, Integer> channelRolerMap = new TreeMap<>();

    @Override
    public String toString() {
        return "ChannelUserInfo{userId=" + userId + ", name='" + name + "', gender=" + gender + ", roles=" + channelRolerMap + '}';
    }
}
