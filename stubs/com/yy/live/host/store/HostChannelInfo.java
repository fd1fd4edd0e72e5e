// Stand-in for the host SDK's HostChannelInfo: the anchors (uids) of the host's channel.
package com.yy.live.host.store;

import java.util.ArrayList;
import java.util.List;

public class HostChannelInfo {
    private final List<Long> anchorList = new ArrayList<>();

    public List<Long> getAnchorList() {
        return anchorList;
    }

    public boolean containsAnchor(long uid) {
        return anchorList.contains(uid);
    }
}
