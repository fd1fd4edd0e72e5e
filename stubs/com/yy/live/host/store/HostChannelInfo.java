// Stand-in for the host SDK's HostChannelInfo.
package com.yy.live.host.store;

import java.util.List;

public class HostChannelInfo {
    private List<Long> anchorList;

    public List<Long> getAnchorList() {
        return anchorList;
    }

    public boolean containsAnchor(long arg0) {
        return false;
    }
}
