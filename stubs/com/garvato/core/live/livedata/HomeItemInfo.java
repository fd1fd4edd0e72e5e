// Stand-in for the host SDK's HomeItemInfo.
package com.garvato.core.live.livedata;

public class HomeItemInfo {
    public int type;
    public long sid;
    public long ssid;
}
