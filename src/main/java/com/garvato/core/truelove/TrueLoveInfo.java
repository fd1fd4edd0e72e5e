package com.garvato.core.truelove;

import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import java.util.HashMap;
import java.util.Map;

/**
 * The true-love (treasure group) data: the logged-in user's true loves and groups, and the group,
 * rank and member entries of the replies.
 */
public class TrueLoveInfo {

    /** Uids shown as true-love users in the rich-top list. */
    public static Map<Long, Boolean> trueLoveUidMap = new HashMap<Long, Boolean>();

    /** The logged-in user is the anchor on the top mic of the current channel. */
    public static boolean isMyselfTopMicAndAnchor() {
        long uid = LoginUtil.getUid();
        return uid > 0 && uid == ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId();
    }

    /**
     * What the logged-in user has: the anchors he is a true love of, by anchor uid, and their groups.
     */
    public static class MyTrueLoveInfo {
        public static Map<Uint32, TrueLoveUserData> userDataMap = new HashMap<Uint32, TrueLoveUserData>();
        /** Keyed by the anchor uid followed by the group's aid. */
        public static Map<String, TreasureGroupData> treasureGroupDatas = new HashMap<String, TreasureGroupData>();
        public static Map<String, TreasureGroupData> treasureGroupDatasByUid = new HashMap<String, TreasureGroupData>();
        /** Growth added by the automatic flowers, by uid. */
        public static Map<Long, Long> autoFlowerMap = new HashMap<Long, Long>();

        public static boolean isTrueLoveUser(Uint32 anchorUid) {
            return userDataMap.get(anchorUid) != null;
        }

        public static TrueLoveUserData getTrueLoveUserData(Uint32 anchorUid) {
            return userDataMap.get(anchorUid);
        }

        /** The user is the true love of at least one anchor. */
        public static boolean hasTrueLove() {
            return !userDataMap.isEmpty();
        }
    }

    /**
     * The user's true love of one anchor, from the all-anchors reply.
     */
    public static class TrueLoveUserData implements Marshallable {
        public Uint32 topSid = new Uint32(0);
        public Uint32 leftDays = new Uint32(0);
        public Uint32 renewClick = new Uint32(0);
        public Uint32 closeXuFeiStatus = new Uint32(0);

        @Override
        public void marshall(ProtoWriter writer) {
            writer.writeUint32(topSid);
            writer.writeUint32(leftDays);
            writer.writeUint32(renewClick);
            writer.writeUint32(closeXuFeiStatus);
        }

        @Override
        public void unmarshall(ProtoReader reader) {
            topSid = reader.readUint32();
            leftDays = reader.readUint32();
            renewClick = reader.readUint32();
            closeXuFeiStatus = reader.readUint32();
        }
    }

    /**
     * An anchor's treasure group as the user sees it, from the extend of the all-anchors reply.
     */
    public static class TreasureGroupData {
        public long result;
        public long uid;
        public long aid;
        public String groupNick;
        public String groupPic;
        public String groupMedalName;
        public int groupLevel;
        public int maxLevel;
        public long vitality;
        public long nextLevel;
        public int groupRank;
        public int numb;
        public long score;
        public int scoreRank;
        public int usrRank;
        public String notice;
        public String joinTime;
        public String endTime;
        public String actualMedal;
        public String actualFansLevel;
        public String bgLevel;
        public boolean isCBA;

        public TreasureGroupData(Map<String, String> extend) {
            aid = StringUtil.safeParseLong(extend.get("aid"));
            groupNick = extend.get("groupNick");
            groupPic = extend.get("groupPic");
            groupMedalName = extend.get("groupMedalName");
            groupLevel = StringUtil.safeParseInt(extend.get("groupLevel"));
            maxLevel = StringUtil.safeParseInt(extend.get("maxLevel"));
            vitality = StringUtil.safeParseLong(extend.get("vitality"));
            nextLevel = StringUtil.safeParseLong(extend.get("nextLevel"));
            groupRank = StringUtil.safeParseInt(extend.get("groupRank"));
            numb = StringUtil.safeParseInt(extend.get("numb"));
            score = StringUtil.safeParseLong(extend.get("score"));
            scoreRank = StringUtil.safeParseInt(extend.get("scoreRank"));
            usrRank = StringUtil.safeParseInt(extend.get("usrRank"));
            notice = extend.get("notice");
            joinTime = extend.get("joinTime");
            endTime = extend.get("endTime");
            actualMedal = extend.get("actualMedal");
            actualFansLevel = extend.get("actualFansLevel");
            bgLevel = extend.get("bgLevel");
            isCBA = "1".equals(extend.get("isCBA"));
        }

        @Override
        public String toString() {
            return "TreasureGroupData{uid=" + uid + ", aid=" + aid + ", groupNick=" + groupNick + ", groupLevel=" + groupLevel + "}";
        }
    }

    /**
     * One group of the group rank (or of the PK rank).
     */
    public static class TreasureGroupRankInfo {
        public String rank;
        public long anchorUid;
        public String groupPic;
        public String groupNick;
        public String anchorNick;
        public long score;

        public TreasureGroupRankInfo(Map<String, String> info) {
            rank = info.get("rank");
            anchorUid = StringUtil.safeParseLong(info.get("anchorUid"));
            groupPic = info.get("groupPic");
            groupNick = info.get("groupNick");
            anchorNick = info.get("anchorNick");
            score = StringUtil.safeParseLong(info.get("score"));
        }
    }

    /**
     * One member of a group's user rank.
     */
    public static class TreasureGroupUserInfo {
        public String avatarUrl;
        public String nickName;
        public int scoreRank;

        public TreasureGroupUserInfo(Map<String, String> info) {
            avatarUrl = info.get("avatarUrl");
            nickName = info.get("nickName");
            scoreRank = StringUtil.safeParseInt(info.get("scoreRank"));
        }
    }
}
