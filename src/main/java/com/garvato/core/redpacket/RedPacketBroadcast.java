package com.garvato.core.redpacket;

import android.os.Parcel;
import android.os.Parcelable;

import com.yy.mobile.util.StringUtil;

import java.util.Map;

/**
 * A red packet sent in the channel, from its broadcast or from an entry of the red packet list.
 */
public class RedPacketBroadcast implements RedPacketEntry, Parcelable {

    private String redPacketId = "";
    private long uid;
    private long anchorId;
    private String nick = "";
    private String avatarUrl = "";
    private int redPacketType;
    private String word = "";
    private String yesterdayUserNick = "";
    private long yesterdayMaxYBAmount;

    public RedPacketBroadcast(RedPacketProtocol.PRedPacketChBC broadcast) {
        this.redPacketId = broadcast.redPacketId;
        this.uid = broadcast.uid.longValue();
        this.anchorId = broadcast.anchorId.longValue();
        this.nick = broadcast.nick;
        this.avatarUrl = broadcast.avatarUrl;
        this.redPacketType = broadcast.redPacketType.intValue();
        this.word = broadcast.word;
        this.yesterdayUserNick = broadcast.yesterdayUserNick;
        this.yesterdayMaxYBAmount = broadcast.yesterdayMaxYbAmount.longValue();
    }

    /**
     * An entry of the red packet list: its key is the red packet id.
     */
    public RedPacketBroadcast(String redPacketId, Map<String, String> info) {
        this.redPacketId = redPacketId;
        this.uid = StringUtil.safeParseLong(info.get("uid"));
        this.anchorId = StringUtil.safeParseLong(info.get("anchorId"));
        this.nick = value(info.get("nick"));
        this.avatarUrl = value(info.get("avatarUrl"));
        this.redPacketType = StringUtil.safeParseInt(info.get("redPacketType"));
        this.word = value(info.get("word"));
        this.yesterdayUserNick = value(info.get("yesterdayUserNick"));
        this.yesterdayMaxYBAmount = StringUtil.safeParseLong(info.get("yesterdayMaxYbAmount"));
    }

    private static String value(String text) {
        return text != null ? text : "";
    }

    public String getRedPacketId() {
        return redPacketId;
    }

    public long getUid() {
        return uid;
    }

    public long getAnchorId() {
        return anchorId;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getRedPacketType() {
        return redPacketType;
    }

    public String getWord() {
        return word;
    }

    public String getYesterdayUserNick() {
        return yesterdayUserNick;
    }

    public long getYesterdayMaxYBAmount() {
        return yesterdayMaxYBAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(redPacketId);
        dest.writeLong(uid);
        dest.writeLong(anchorId);
        dest.writeString(nick);
        dest.writeString(avatarUrl);
        dest.writeInt(redPacketType);
        dest.writeString(word);
        dest.writeString(yesterdayUserNick);
        dest.writeLong(yesterdayMaxYBAmount);
    }

    protected RedPacketBroadcast(Parcel in) {
        redPacketId = in.readString();
        uid = in.readLong();
        anchorId = in.readLong();
        nick = in.readString();
        avatarUrl = in.readString();
        redPacketType = in.readInt();
        word = in.readString();
        yesterdayUserNick = in.readString();
        yesterdayMaxYBAmount = in.readLong();
    }

    public static final Creator<RedPacketBroadcast> CREATOR = new Creator<RedPacketBroadcast>() {
        @Override
        public RedPacketBroadcast createFromParcel(Parcel in) {
            return new RedPacketBroadcast(in);
        }

        @Override
        public RedPacketBroadcast[] newArray(int size) {
            return new RedPacketBroadcast[size];
        }
    };
}
