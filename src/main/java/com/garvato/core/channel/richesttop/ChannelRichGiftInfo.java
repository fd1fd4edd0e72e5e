/*
 * One row of a channel's gift list: a user's uid and name plus a gift's id, name, count and icon
 * URL, filled from server maps by ChannelRichestTopCoreImpl.
 */
package com.garvato.core.channel.richesttop;

/**
 * Description:ChannelRichGiftInfo
 */
public class ChannelRichGiftInfo {
    public long uid;
    public String name;
    public Integer giftId;
    public String giftName;
    /**
     * Boxed, so it stays null when the server sends no count.
     */
    public Integer giftNum;
    public String giftUrl;
    @Override
    public String toString() {
        return "ChannelRichGiftInfo{" +
                "  uid=" + uid +
                ", name='" + name +
                ", giftName=" + giftName +
                ", gitGiftNum=" + giftNum +
                ", gitGiftUrl=" + giftUrl +
                '}';
    }
}
