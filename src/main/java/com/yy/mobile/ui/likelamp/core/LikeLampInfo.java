package com.yy.mobile.ui.likelamp.core;

/**
 * One entry of the lamp list the server sends: who lit lamps (fansUid, fansNick), how many, whether it is the first
 * of the day, a member's lamp ("1") and which one (sourceStr), shown on screen or not, the config version and extras.
 */
public class LikeLampInfo {
    public long fansUid;
    public String fansNick;
    public int times;
    public int isFirst;
    public String isMonthPayLamp;
    public String sourceStr;
    public int isShowOnScreen;
    public String lampConfVer;
    public String extInfo;
}
