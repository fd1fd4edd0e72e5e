/*
 * Holds a team-PK free-gift notice copied from the protocol message into plain fields, with the
 * activity name and id lifted from its extras map.
 */
package com.garvato.core.gift;

import java.util.HashMap;
import java.util.Map;

public class TeamPkFreeGiftNotice {

    public long uid;
    public long topCid;
    public long subCid;
    public int  giftId;
    public int  giftNum;
    public boolean isFirst;
    public Map<String, String> extras = new HashMap<>();
    public String actName = "";
    public String actId = "";
    /**
     * Neither constructor sets this field, so it stays null until it is assigned.
     */
    public String callbackTarget;

    public TeamPkFreeGiftNotice() {

    }

    /**
     * IS_FIRST counts as true only when it equals 1. The extras are copied into a new HashMap, so
     * later changes to the message's map are not seen here.
     */
    public TeamPkFreeGiftNotice(GiftProtocol.PTeamPkFreeGiftNotice notice) {
        this.uid = notice.UID.longValue();
        this.topCid = notice.TOP_CID.longValue();
        this.subCid = notice.SUB_CID.longValue();
        this.giftId = notice.GIFT_ID.intValue();
        this.giftNum = notice.GIFT_NUM.intValue();
        this.isFirst = notice.IS_FIRST.intValue() == 1;
        this.extras = new HashMap<>(notice.EXT_DATA);
        // actName and actId stay empty strings unless their keys hold a non-null value.
        if (this.extras.get("tag_ActName") != null) {
            this.actName = this.extras.get("tag_ActName");
        }

        if (this.extras.get("tag_ActId") != null) {
            this.actId = this.extras.get("tag_ActId");
        }
    }

    @Override
    public String toString() {
        // Leaves out extras and callbackTarget.
        return "TeamPkFreeGiftNotice{" +
                "uid=" + uid +
                ", topcid=" + topCid +
                ", subcid=" + subCid +
                ", giftId=" + giftId +
                ", giftNum=" + giftNum +
                ", isFirst=" + isFirst +
                ", actId='" + actId + '\'' +
                ", actName='" + actName + '\'' +
                '}';
    }
}
