/*
 * Gathers the values that describe a finished or interrupted mobile live or replay session:
 * counts, duration, ids, replay addresses, titles, leave reason and kick-off state. The object is
 * built with the anchor id, and the grouped setters each return this, so they can be chained in
 * any order. Fields that no setter covers, such as mobileLiveTitle and isShowKnowDialog, are
 * assigned directly. toString lists every field for logging.
 */
package com.yy.mobile.ui.mobilelive;

public class LeaveBundleInfo {
    //是否是进入的是录播状态,默认为false
    public boolean isIntentReplay = false;

    // 点赞数
    public long praiseNum;

    // 在线人数
    public long guestNum;

    // 关注人数
    public long guanzhuNum;

    // 直播或录播时长
    public long timeLength;

    // 主播id userId
    public long anchorId;

    //录播id
    public String replayId = "";

    //录播地址
    public String playUrl = "";

    //录播封面
    public String bgImgUrl = "";

    /**
     * No setter in this class covers this field, so callers set it directly; the empty default
     * keeps toString from printing null.
     */
    public String mobileLiveTitle = "";

    public String title = "";

    /**
     * Set together with title through setTitleAndError; passing null replaces the empty default.
     */
    public String errorMsg = "";

    public boolean isLiveTurn = false;

    /**
     * Its meaning depends on callers; here it is only stored by setLiveTurnAndLeaveType and
     * printed.
     */
    public int leaveType;

    public long tid;

    public long sid;

    public long timeStart;
    public boolean isLandscape = false;
    /**
     * Written as a pair only by setDescantSids, and both are 0 until that call.
     */
    public long descantTopSid, descantSubSid;

    /** 被踢相关 **/
    public boolean isKickOff=false;
    //如果被提出，是否是因为违规？
    public boolean isPricyReason=false;
    /**
     * No setter covers this flag; it is false unless assigned directly.
     */
    public boolean isShowKnowDialog=false; //是否显示已知晓

    /**
     * Only the anchor id is needed at construction; every other field keeps its default until a
     * setter or direct assignment changes it.
     */
    public LeaveBundleInfo(long anchorId) {
        this.anchorId = anchorId;
    }

    /**
     * @param praiseNum 点赞数量
     * @param guestNum 在线客人数量
     * @param guanzhuNum 关注数量
     * @param timeStart 开始计时;
     * @param timeLength 直播或是回放的时长
     */
    public LeaveBundleInfo setStatistics(long praiseNum, long guestNum, long guanzhuNum, long timeStart, long timeLength) {
        this.praiseNum = praiseNum;
        this.guestNum = guestNum;
        this.guanzhuNum = guanzhuNum;
        this.timeStart = timeStart;
        this.timeLength = timeLength;
        return this;
    }

    public LeaveBundleInfo setTitleAndError(String title,String error){
        this.title = title;
        this.errorMsg = error;
        return this;
    }
    public LeaveBundleInfo setTidAndSid(long tid,long sid){
        this.tid = tid;
        this.sid = sid;
        return this;
    }
    public LeaveBundleInfo setLiveTurnAndLeaveType(boolean isLiveTurn,int leaveType){
        this.isLiveTurn = isLiveTurn;
        this.leaveType = leaveType;
        return this;
    }
    public LeaveBundleInfo setLandscape(boolean isLandscape){
        this.isLandscape = isLandscape;
        return this;
    }

    public LeaveBundleInfo setDescantSids(long topSid, long subSid){
        this.descantTopSid = topSid;
        this.descantSubSid = subSid;
        return this;
    }

    /**
     * Replaces all four replay fields at once, so nulls passed here override the empty-string
     * defaults.
     */
    public LeaveBundleInfo setReplayInfo(boolean isIntentReplay,String replayId,String playUrl,String bgImgUrl){
        this.isIntentReplay = isIntentReplay;
        this.replayId = replayId;
        this.playUrl = playUrl;
        this.bgImgUrl = bgImgUrl;
        return this;
    }
    public LeaveBundleInfo setKickOffInfo(boolean isKickOff,boolean isPricyReason){
        this.isKickOff=isKickOff;
        this.isPricyReason=isPricyReason;
        return this;
    }

    @Override
    public String toString() {
        // The printed label and some key spellings differ from the field names, so search logs by
        // these printed keys.
        return "MobileLiveLeaveBundleInfo{" +
                "isIntentReplay=" + isIntentReplay +
                ", praiseNum=" + praiseNum +
                ", guestNum=" + guestNum +
                ", guanzhuNum=" + guanzhuNum +
                ", timeLength=" + timeLength +
                ", anchorId=" + anchorId +
                ", replayId='" + replayId + '\'' +
                ", playurl='" + playUrl + '\'' +
                ", bgImgurl='" + bgImgUrl + '\'' +
                ", mobileLiveTitle='" + mobileLiveTitle + '\'' +
                ", title='" + title + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", isLiveTurn=" + isLiveTurn +
                ", LeaveType=" + leaveType +
                ", tid=" + tid +
                ", sid=" + sid +
                ", timeStart=" + timeStart +
                ", isLandscape=" + isLandscape +
                ", descantTopSid=" + descantTopSid +
                ", descantSubSid=" + descantSubSid +
                ", isKickOff=" + isKickOff +
                ", isPricyReason=" + isPricyReason +
                ", isShowKnowDialog=" + isShowKnowDialog +
                '}';
    }
}
