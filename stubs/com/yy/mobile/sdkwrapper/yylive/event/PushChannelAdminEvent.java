// Stand-in for the channel SDK's PushChannelAdminEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

import com.yy.mobile.bizmodel.userinfo.UserInfoItem;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The channel SDK's event for admin records pushed by the channel.
 */
public class PushChannelAdminEvent {
    private final List<UserInfoItem> items;
    private final Map<Long, TreeMap<Long, Integer>> map;
    private final List<Long> removedUids;

    public PushChannelAdminEvent(List<UserInfoItem> items, Map<Long, TreeMap<Long, Integer>> map, List<Long> removedUids) {
        this.items = items;
        this.map = map;
        this.removedUids = removedUids;
    }

    public List<UserInfoItem> getItems() {
        return items;
    }

    public Map<Long, TreeMap<Long, Integer>> getMap() {
        return map;
    }

    public List<Long> getRemovedUids() {
        return removedUids;
    }
}
