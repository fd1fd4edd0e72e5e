// Stand-in for the host framework's swipe-channel entry.
package com.garvato.core.channel.slipchannel;

/**
 * A channel the user can swipe to: ids, the anchor and the template.
 */
public class SlipChannelInfo {
    public long uid;
    public long sid;
    public long ssid;
    public long tpl;
    public int firstSteam;

    public SlipChannelInfo() {
    }

    public SlipChannelInfo(long uid, long sid, long ssid, long tpl) {
        this.uid = uid;
        this.sid = sid;
        this.ssid = ssid;
        this.tpl = tpl;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SlipChannelInfo)) {
            return false;
        }
        SlipChannelInfo other = (SlipChannelInfo) o;
        return sid == other.sid && ssid == other.ssid;
    }

    @Override
    public int hashCode() {
        return (int) (sid * 31 + ssid);
    }

    @Override
    public String toString() {
        return "SlipChannelInfo{uid=" + uid + ", sid=" + sid + ", ssid=" + ssid + ", tpl=" + tpl + '}';
    }
}
