package com.yy.mobile.ui.turntable.popuptips;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A grabbed chest's lucky list, handed to LuckyListPopupComponent.
 */
public class LuckyListInfo implements Serializable {
    /** The nick of the user who sent the chest. */
    public String sender;
    public String personNum;
    public String giftId;
    public String gift_type;
    /** Rows with uid, nick_name and grab_val. */
    public List<Map<String, String>> luckylistItemInfo = new ArrayList<Map<String, String>>();
}
