package com.yy.mobile.ui.richtop.core;

/**
 * One gift of the user's own contribution list.
 */
public class RichTopGiftInfo {
    public long uid;
    public String nickName;
    public String giftName;
    public String giftIconUrl;
    public int giftNumber;
    public String contribution;
    /** Free first gifts count nothing, so their contribution is not shown. */
    public boolean hideContribution;
}
