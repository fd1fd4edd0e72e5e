package com.garvato.core.anchorlunmaiauth;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's answer on whether an anchor may open the rotating mic in a channel.
 */
public class AnchorLunMaiAuthInfo {
    public long uid;
    public long ctype;
    public long tcid;
    public long scid;
    public boolean openLive;
    public Map<String, String> extendInfo = new HashMap<>();

    public boolean anchorLunMaiAuthAvailable() {
        return openLive;
    }

    public boolean anchorLunMaiAuthUnAvailable() {
        return !openLive;
    }

    @Override
    public String toString() {
        return "AnchorLunMaiAuthInfo{uid=" + uid + ", ctype=" + ctype + ", tcid=" + tcid + ", scid=" + scid + ", openLive=" + openLive + '}';
    }
}
