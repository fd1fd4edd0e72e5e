/*
 * Holds one entry of the live room gift contribution list. RichTopCoreImpl.handleRichTopLiveGift
 * fills it field by field from the reply's string map and passes it to listeners inside that list;
 * toString gives the text used when the list is logged.
 */
package com.yy.mobile.ui.richtop.core;

/**
 * 直播间礼物贡献榜
 */
public class RichTopLiveGiftInfo {
    public long uid;
    public String nick;
    public int nobleLevel;
    public int nobleV2Type;
    public int nobleV2Level;
    public int guardLevel;
    public int giftId;
    public long giftNumber;
    /**
     * Parsed from the reply's "TIMESTAMP" value.
     */
    public long timeSpan;
    public int giftLevel;

    public RichTopLiveGiftInfo() {
    }


    @Override
    public String toString() {
        return "RichTopLiveGiftInfo{" +
                "uid=" + uid +
                ", nick='" + nick + '\'' +
                ", nobleLevel=" + nobleLevel +
                ", nobleV2Type=" + nobleV2Type +
                ", nobleV2Level=" + nobleV2Level +
                ", guardLevel=" + guardLevel +
                ", giftId=" + giftId +
                ", giftNumber=" + giftNumber +
                ", timeSpan=" + timeSpan +
                ", giftLevel=" + giftLevel +
                '}';
    }

}
