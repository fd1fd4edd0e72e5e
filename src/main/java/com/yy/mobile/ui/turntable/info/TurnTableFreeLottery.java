package com.yy.mobile.ui.turntable.info;

import com.yy.mobile.util.DontProguardClass;

/**
 * A page's free-draw state, filled by ParseStringToObject from "field=value,..." text.
 */
@DontProguardClass
public class TurnTableFreeLottery {
    public String key;
    /** 1: this player's next draw on the page is free. */
    public int nextFree;
    /** The draws that earn a free one. */
    public int freeLotteryTimes;
    /** Draws still needed for the next free one. */
    public int needTimes;
    /** 1: the page offers free draws. */
    public int pmTimes;

    @Override
    public String toString() {
        return "TurnTableFreeLottery{key=" + key + ", nextFree=" + nextFree + ", freeLotteryTimes=" + freeLotteryTimes
                + ", needTimes=" + needTimes + ", pmTimes=" + pmTimes + '}';
    }
}
