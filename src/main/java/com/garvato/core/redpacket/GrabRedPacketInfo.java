/*
 * Turns a grab-red-packet server response into a Parcelable result object that can be passed
 * between Android components. The response constructor fills it: it maps the result code to a
 * message, reads packet, owner, previous-top-user and grabber details from string maps with empty
 * or zero defaults, and describes the logged-in user's own share in grabUser. When the response's
 * extend map names an ad gift, it also builds an ad result. writeToParcel and the Parcel
 * constructor carry every field except the error table, so each writes and reads in exactly the
 * same order.
 */
package com.garvato.core.redpacket;

import android.os.Parcel;
import android.os.Parcelable;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 抢红包返回对象
 */

public class GrabRedPacketInfo implements Parcelable {
    public int result;
    /**
     * Kept only when result is 0; any nonzero result replaces it in the response constructor.
     */
    public String errorMsg = "系统错误";
    public GrabUser grabUser;
    public long owerUid;
    public String owerNick;
    public String owerIcon;
    public String redPacketId = "";
    public long total;
    public String createtime = "";
    public long diamond;
    public long toUId;
    public boolean isAnchor;
    public long gold;
    public long remain;
    /**
     * 几个用户拿
     */
    public int sendnum;
    /**
     * 拿了几个
     */
    public int grabnum;
    public int moneyType;

    public long yesterdayUid;
    public String yesterdayNick = "";
    public long yesterdayMoney;

    public ArrayList<GrabUser> grabUserList;
    /**
     * Result code to message table, filled by the no-arg constructor and read only by the response
     * constructor. The Parcel constructor does not call this(), so an unparcelled copy holds an
     * empty map.
     */
    private Map<Integer, String> errers = new HashMap<>();
    public AdRedPacketResult adRedPacketResult;

    /**
     * Clears and refills the table so each instance starts with codes 1, 2, 3 and 5; code 3 may be
     * overwritten per response.
     */
    public GrabRedPacketInfo() {
        errers.clear();
        errers.put(1, "系统错误");
        errers.put(2, "您已抢过该红包");
        errers.put(3, "其他错误");
        errers.put(5, "本轮已结束");
    }


    /**
     * One grabber's share of a packet. Its writeToParcel and Parcel constructor must keep the same
     * order (uid, redPacketId, nick, icon, money, isAnchor, totalgold), which differs from the
     * field order.
     */
    public static class GrabUser implements Parcelable {

        public long uid;
        public String nick = "";
        public String icon = "";
        public long money;
        public String redPacketId = "";
        public boolean isAnchor;
        public long totalgold;

        public GrabUser() {
        }

        protected GrabUser(Parcel in) {
            uid = in.readLong();
            redPacketId = in.readString();
            nick = in.readString();
            icon = in.readString();
            money = in.readLong();
            isAnchor = in.readByte() != 0;
            totalgold = in.readLong();
        }

        @Override
        public String toString() {
            return "{uid=" + uid +
                    ", nick='" + nick + '\'' +
                    ", icon='" + icon + '\'' +
                    ", money=" + money +
                    ", redPacketId=" + redPacketId +
                    ", isAnchor=" + isAnchor +
                    ", totalgold=" + totalgold +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(uid);
            dest.writeString(redPacketId);
            dest.writeString(nick);
            dest.writeString(icon);
            dest.writeLong(money);
            dest.writeByte((byte) (isAnchor ? 1 : 0));
            dest.writeLong(totalgold);
        }

        public static final Creator<GrabUser> CREATOR = new Creator<GrabUser>() {
            @Override
            public GrabUser createFromParcel(Parcel in) {
                return new GrabUser(in);
            }

            @Override
            public GrabUser[] newArray(int size) {
                return new GrabUser[size];
            }
        };
    }

    /**
     * Response constructor; every map lookup that may be missing falls back to "" or 0, so these
     * fields are not left null by this path.
     */
    public GrabRedPacketInfo(RedPacketProtocol.PGrabRedPacketRsp pGrabRedPacketRsp) {
        this();
        result = pGrabRedPacketRsp.result.intValue();
        if (result != 0) {
            // For code 3 the server's own text under "ERROR" replaces the table entry, so the
            // lookup below returns it. Code 2 gives the table's entry 2; a code with no entry,
            // such as 4, gives null.
            if (result == 3) {
                errorMsg = pGrabRedPacketRsp.extend.get("ERROR");
                errers.put(3, errorMsg);
            }
            errorMsg = errers.get(result);
        }
        redPacketId = pGrabRedPacketRsp.redPacketInfo.get("ID") != null ? pGrabRedPacketRsp.redPacketInfo.get("ID") : "";
        total = pGrabRedPacketRsp.redPacketInfo.get("TOTAL") != null ? StringUtil.safeParseLong(pGrabRedPacketRsp.redPacketInfo.get("TOTAL")) : 0;
        diamond = pGrabRedPacketRsp.redPacketInfo.get("DIAMOND") != null ? StringUtil.safeParseLong(pGrabRedPacketRsp.redPacketInfo.get("DIAMOND")) : 0;
        gold = pGrabRedPacketRsp.redPacketInfo.get("GOLD") != null ? StringUtil.safeParseLong(pGrabRedPacketRsp.redPacketInfo.get("GOLD")) : 0;
        remain = pGrabRedPacketRsp.redPacketInfo.get("REMAIN") != null ? StringUtil.safeParseLong(pGrabRedPacketRsp.redPacketInfo.get("REMAIN")) : 0;
        sendnum = pGrabRedPacketRsp.redPacketInfo.get("SENDNUM") != null ? StringUtil.safeParseInt(pGrabRedPacketRsp.redPacketInfo.get("SENDNUM")) : 0;
        grabnum = pGrabRedPacketRsp.redPacketInfo.get("GRABNUM") != null ? StringUtil.safeParseInt(pGrabRedPacketRsp.redPacketInfo.get("GRABNUM")) : 0;
        moneyType = pGrabRedPacketRsp.redPacketInfo.get("TYPE") != null ? StringUtil.safeParseInt(pGrabRedPacketRsp.redPacketInfo.get("TYPE")) : 0;
        createtime = pGrabRedPacketRsp.redPacketInfo.get("CREATETIME") != null ? pGrabRedPacketRsp.redPacketInfo.get("CREATETIME") : "";
        toUId = pGrabRedPacketRsp.toUid.longValue();
        isAnchor = pGrabRedPacketRsp.isAnchor;
        yesterdayUid = pGrabRedPacketRsp.lastMaxUserInfo.get("UID") != null ? StringUtil.safeParseLong(pGrabRedPacketRsp.lastMaxUserInfo.get("UID")) : 0;
        yesterdayMoney = pGrabRedPacketRsp.lastMaxUserInfo.get("MONEY") != null ? StringUtil.safeParseLong(pGrabRedPacketRsp.lastMaxUserInfo.get("MONEY")) : 0;
        yesterdayNick = pGrabRedPacketRsp.lastMaxUserInfo.get("NICK") != null ? pGrabRedPacketRsp.lastMaxUserInfo.get("NICK") : "";
        // Describes the current user's own grab; nick and icon keep their "" defaults because the
        // response does not carry them here.
        grabUser = new GrabUser();
        // True only when logged in and targeted: getUid() 0 with toUId 0 gives false through the >
        // 0 check; getUid() 42 with toUId 42 gives true.
        grabUser.isAnchor = LoginUtil.getUid() > 0 && toUId == LoginUtil.getUid() ? true : false;
        grabUser.totalgold = pGrabRedPacketRsp.totalGold.longValue();
        grabUser.redPacketId = redPacketId;
        grabUser.money = pGrabRedPacketRsp.money.longValue();
        grabUser.uid = LoginUtil.getUid();
        owerUid = pGrabRedPacketRsp.ownerInfo.get("UID") != null ? StringUtil.safeParseLong(pGrabRedPacketRsp.ownerInfo.get("UID")) : 0;
        owerNick = pGrabRedPacketRsp.ownerInfo.get("NICK") != null ? pGrabRedPacketRsp.ownerInfo.get("NICK") : "";
        owerIcon = pGrabRedPacketRsp.ownerInfo.get("ICON") != null ? pGrabRedPacketRsp.ownerInfo.get("ICON") : "";
        grabUserList = new ArrayList<>();
        // The loop's local grabUser shadows the field, so the field set above is left unchanged.
        for (Map<String, String> userMap : pGrabRedPacketRsp.grabUserList) {
            GrabUser grabUser = new GrabUser();
            grabUser.uid = userMap.get("UID") != null ? StringUtil.safeParseLong(userMap.get("UID")) : 0;
            grabUser.money = userMap.get("MONEY") != null ? StringUtil.safeParseLong(userMap.get("MONEY")) : 0;
            grabUser.totalgold = userMap.get("TOTALGOLD") != null ? StringUtil.safeParseLong(userMap.get("TOTALGOLD")) : 0;
            grabUser.icon = userMap.get("ICON") != null ? userMap.get("ICON") : "";
            grabUser.nick = userMap.get("NICK") != null ? userMap.get("NICK") : "";
            // Only the exact string "1" marks an anchor; another value or a missing key gives
            // false.
            grabUser.isAnchor = "1".equals(userMap.get("USERTYPE")) ? true : false;
            grabUser.redPacketId = redPacketId;
            grabUserList.add(grabUser);
        }
        // With no AD_GIFT_ID the ad result stays null, which writeParcelable writes as a null
        // marker and readParcelable reads back as null.
        if (pGrabRedPacketRsp.extend.get("AD_GIFT_ID") != null) {

            adRedPacketResult = new AdRedPacketResult();
            adRedPacketResult.gift_id = pGrabRedPacketRsp.extend.get("AD_GIFT_ID");
            adRedPacketResult.gift_name = pGrabRedPacketRsp.extend.get("AD_GIFT_NAME");
            adRedPacketResult.gift_award_url = pGrabRedPacketRsp.extend.get("AD_GIFT_GRAB_INFO_URL");
            // Unlike the fields above, these ad values go to the parser without a null check.
            adRedPacketResult.gift_grab_rediamond = StringUtil.safeParseLong(pGrabRedPacketRsp.extend.get("AD_GIFT_GRAB_REDDIAMOND"));
            adRedPacketResult.gift_icon_url = pGrabRedPacketRsp.extend.get("AD_GIFT_ICON_URL");
            adRedPacketResult.gift_ticket = pGrabRedPacketRsp.extend.get("AD_GIFT_TICKET");
            adRedPacketResult.gift_type = StringUtil.safeParseInt(pGrabRedPacketRsp.extend.get("AD_GIFT_TYPE"));

        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in this same order and with the same types; adding,
        // removing or reordering a field on one side only breaks unparcelling.
        dest.writeInt(result);
        dest.writeString(errorMsg);
        dest.writeParcelable(grabUser, flags);
        dest.writeLong(owerUid);
        dest.writeString(owerNick);
        dest.writeString(owerIcon);
        dest.writeString(redPacketId);
        dest.writeLong(total);
        dest.writeString(createtime);
        dest.writeLong(diamond);
        dest.writeLong(toUId);
        dest.writeByte((byte) (isAnchor ? 1 : 0));
        dest.writeLong(gold);
        dest.writeLong(remain);
        dest.writeInt(sendnum);
        dest.writeInt(grabnum);
        dest.writeInt(moneyType);
        dest.writeLong(yesterdayUid);
        dest.writeString(yesterdayNick);
        dest.writeLong(yesterdayMoney);
        dest.writeTypedList(grabUserList);
        dest.writeParcelable(adRedPacketResult, flags);
    }

    protected GrabRedPacketInfo(Parcel in) {
        result = in.readInt();
        errorMsg = in.readString();
        grabUser = in.readParcelable(GrabUser.class.getClassLoader());
        owerUid = in.readLong();
        owerNick = in.readString();
        owerIcon = in.readString();
        redPacketId = in.readString();
        total = in.readLong();
        createtime = in.readString();
        diamond = in.readLong();
        toUId = in.readLong();
        isAnchor = in.readByte() != 0;
        gold = in.readLong();
        remain = in.readLong();
        sendnum = in.readInt();
        grabnum = in.readInt();
        moneyType = in.readInt();
        yesterdayUid = in.readLong();
        yesterdayNick = in.readString();
        yesterdayMoney = in.readLong();
        grabUserList = in.createTypedArrayList(GrabUser.CREATOR);
        adRedPacketResult = in.readParcelable(AdRedPacketResult.class.getClassLoader());

    }

    public static final Creator<GrabRedPacketInfo> CREATOR = new Creator<GrabRedPacketInfo>() {
        @Override
        public GrabRedPacketInfo createFromParcel(Parcel in) {
            return new GrabRedPacketInfo(in);
        }

        @Override
        public GrabRedPacketInfo[] newArray(int size) {
            return new GrabRedPacketInfo[size];
        }
    };

    @Override
    public String toString() {
        return "GrabRedPacketInfo{" +
                "result=" + result +
                ", errorMsg='" + errorMsg + '\'' +
                ", grabUser=" + grabUser +
                ", owerUid=" + owerUid +
                ", owerNick='" + owerNick + '\'' +
                ", owerIcon='" + owerIcon + '\'' +
                ", redPacketId='" + redPacketId + '\'' +
                ", total=" + total +
                ", createtime='" + createtime + '\'' +
                ", diamond=" + diamond +
                ", toUId=" + toUId +
                ", isAnchor=" + isAnchor +
                ", gold=" + gold +
                ", remain=" + remain +
                ", sendnum=" + sendnum +
                ", grabnum=" + grabnum +
                ", moneyType=" + moneyType +
                ", yesterdayUid=" + yesterdayUid +
                ", yesterdayNick='" + yesterdayNick + '\'' +
                ", yesterdayMoney=" + yesterdayMoney +
                ", grabUserList=" + grabUserList +
                ", adRedPacketResult=" + adRedPacketResult +
                '}';
    }
}
