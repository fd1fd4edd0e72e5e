/*
 * A mutable record of one talent-scout pairing in the form the notify delivers it: uid, name,
 * channel ids and avatar url for both parties, plus status, the accumulated gift total, the
 * remaining seconds and an extra string. The empty constructor leaves numbers at 0 and strings
 * null, and the core uses that as its reset state after leaving a channel. update overwrites every
 * field in place, which lets the core keep a single instance across notifies.
 */
package com.garvato.core.talentscout;

public class TalentScoutInfo {
    /**
     * Status 1 is the only value the core's role checks accept, and any other value makes them
     * false.
     */
    public int status;//状态
    public long scoutUid;//经纪人UID
    public String scoutName;//经纪人名称
    public long scoutTopid;//经纪人频道Topid
    public long scoutSubid;//经纪人默认直播间
    public String scoutUrl;//经纪人头像
    public long talentUid;//新人UID
    public String talentName;//新人名称
    public long talentTopid;//新人频道Topid
    public long talentSubid;//新人默认直播间
    public String talentUrl;//新人头像,
    public long totalGiftNum;//累积分成
    public int leftSec;//剩余秒数，进入模式的的时候
    public String extra;

    public TalentScoutInfo() {
    }

    /**
     * Parameters come in the same order as update and as the notify decodes them, so the core
     * passes an identical argument list to both.
     */
    public TalentScoutInfo(int status, long scoutUid, String scoutName, long scoutTopid, long scoutSubid,
                           String scoutUrl, long talentUid, String talentName, long talentTopid, long talentSubid,
                           String talentUrl, long totalGiftNum, int leftSec, String extra) {
        this.status = status;
        this.scoutUid = scoutUid;
        this.scoutName = scoutName;
        this.scoutTopid = scoutTopid;
        this.scoutSubid = scoutSubid;
        this.scoutUrl = scoutUrl;
        this.talentUid = talentUid;
        this.talentName = talentName;
        this.talentTopid = talentTopid;
        this.talentSubid = talentSubid;
        this.talentUrl = talentUrl;
        this.totalGiftNum = totalGiftNum;
        this.leftSec = leftSec;
        this.extra = extra;
    }

    /**
     * Overwrites all fourteen fields, null strings included, so no earlier value survives a call,
     * and there is no partial update.
     */
    public void update(int status, long scoutUid, String scoutName, long scoutTopid, long scoutSubid,
                       String scoutUrl, long talentUid, String talentName, long talentTopid, long talentSubid,
                       String talentUrl, long totalGiftNum, int leftSec, String extra) {
        this.status = status;
        this.scoutUid = scoutUid;
        this.scoutName = scoutName;
        this.scoutTopid = scoutTopid;
        this.scoutSubid = scoutSubid;
        this.scoutUrl = scoutUrl;
        this.talentUid = talentUid;
        this.talentName = talentName;
        this.talentTopid = talentTopid;
        this.talentSubid = talentSubid;
        this.talentUrl = talentUrl;
        this.totalGiftNum = totalGiftNum;
        this.leftSec = leftSec;
        this.extra = extra;
    }

    /**
     * The keys here are in snake_case rather than the field names, and extra is not included.
     */
    @Override
    public String toString() {
        return "TalentScoutInfo{" +
                "status=" + status +
                ", scout_uid=" + scoutUid +
                ", scout_name='" + scoutName + '\'' +
                ", scout_topid=" + scoutTopid +
                ", scout_subid=" + scoutSubid +
                ", scout_url='" + scoutUrl + '\'' +
                ", talent_uid=" + talentUid +
                ", talent_name='" + talentName + '\'' +
                ", talent_topid=" + talentTopid +
                ", talent_subid=" + talentSubid +
                ", talent_url='" + talentUrl + '\'' +
                ", total_gift_num=" + totalGiftNum +
                ", left_sec=" + leftSec +
                '}';
    }
}
