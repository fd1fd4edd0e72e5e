package com.yy.mobile.ui.basicfunction.livenotice.model;

/**
 * A followed anchor who is live now: the room to go to and what the live-push list shows of it.
 */
public class SubscriptionInfo {
    /** The anchor's uid. */
    public long liveId;
    public String liveName;
    public String stageName;
    public String liveDesc;
    public long sid;
    public long ssid;
    public String templateId;
    /** Fans, shown as "N人" or "N万人". */
    public int users;
    /** The anchor's portrait URL. */
    public String thumb;
    /** "0", "1" or "2": the kind of the anchor's badge; empty for none. */
    public String anchorAuthV;

    @Override
    public String toString() {
        return "SubscriptionInfo{liveId=" + liveId + ", liveName=" + liveName + ", sid=" + sid + ", ssid=" + ssid + '}';
    }
}
