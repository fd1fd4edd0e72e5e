package com.yy.mobile.ui.redpacket;

/**
 * What a red-packet page tells RedPacketController about itself (ListenerProvider.getPageStat()).
 */
public class PageStat {
    public PageCategory category;
    /** The packet the page shows. */
    public String redPacketId;
    /** False while the page waits for a grab or send answer. */
    public boolean enabled;
    public String pageName;
    public String extra;
    /** Whether the page's next exposure is to be counted. */
    public boolean shouldReport;
}
