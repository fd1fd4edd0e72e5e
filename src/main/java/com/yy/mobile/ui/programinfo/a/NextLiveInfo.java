/*
 * Holds details of the next scheduled live broadcast. ProgramInfoCore fills it from a
 * schedule-next response and sends it to IProgramInfoClient listeners.
 */
package com.yy.mobile.ui.programinfo.a;

import java.util.Map;

public class NextLiveInfo {

    public String nextAnchorName = "";
    public String nextAnchorUid = "";
    public int leftTime = 0;
    public int timeInterval = 0;
    public int type = 0;
    /**
     * Assigned from the response's map, so it stays null until filled that way.
     */
    public Map<String, String> extendInfo = null;

    /**
     * Restores the string and number fields to their initial values but leaves extendInfo
     * untouched.
     */
    public void reset() {
        nextAnchorName = "";
        nextAnchorUid = "";
        leftTime = 0;
        timeInterval = 0;
        type = 0;
    }

    @Override
    public String toString() {
        return "NextLiveInfo:{" +
                "nextAnchorName=" + nextAnchorName +
                ",nextAnchorUid=" + nextAnchorUid +
                ", leftTime=" + leftTime +
                ", timeInterval=" + timeInterval +
                "\uff0ctype="+type +
                ", extendInfo=" + extendInfo +
                "}";
    }
}
