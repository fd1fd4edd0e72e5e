package com.yy.mobile.ui.turntable.popuptips;

/**
 * One row of the lucky list popup.
 */
public class LuckyListItemInfo {
    /** 0 marks the user's own row, 1..3 the places. */
    public int rank;
    public String nickName;
    public String num;
    public String giftId;
    public String giftType;
}
