package com.garvato.core.channel;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.yy.mobile.ui.actmedal.core.ActMedalInfo;
import com.yy.mobile.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A line of the channel's public chat: the sender, the text, the badges drawn before and after
 * the nickname, and the spannable built from them for display.
 */
public class ChannelMessage {

    public enum ChannelMsgType {
        COMMON_MESSAGE_TYPE,
        NOTICE_MESSAGE_TYPE,
        CUSTOMS_MESSAGE_TYPE,
        NOBLEEMOTION_MESSAGE_TYPE,
        SHARE_MESSAGE_TYPE,
        SUBSCRIBE_MESSAGE_TYPE,
        TURE_LOVE_TYPE,
        TURE_LOVE_UPGRADE_TYPE,
        TURNCHAIR_MESSAGE_TYPE,
        TURNTABLE_MESSAGE_TYPE
    }

    public ChannelMsgType channel_message_type = ChannelMsgType.COMMON_MESSAGE_TYPE;
    public long uid;
    /** The channel (or sub-channel) the message was said in. */
    public long sid;
    public String nickname;
    public String text;
    public String avatarUrl;
    public String gifUri;
    public int priority;
    public int nobleLevel;
    public int vulgarLevel;
    public int knightLevel;
    public int trueLoveLevel;
    public String trueloveMedal;
    public String paoSaoGroupName;
    public int paoSaoGroupLevel;
    public boolean isCBA;
    public boolean isReplay;
    public ActMedalInfo actMedalInfo;
    public List<ChatMedalInfo> commonMedals;
    public StringBuilder medals = new StringBuilder();
    public StringBuilder tail = new StringBuilder();
    public Map<String, String> tailMap = new HashMap<>();
    public SpannableStringBuilder spannable;
    public WeakReference<TextView> spannableTarget;

    public ChannelMessage() {
    }

    /** Copies the fields; the tail map and medal list are shared with the source. */
    public ChannelMessage(ChannelMessage msg) {
        channel_message_type = msg.channel_message_type;
        uid = msg.uid;
        sid = msg.sid;
        nickname = msg.nickname;
        text = msg.text;
        avatarUrl = msg.avatarUrl;
        gifUri = msg.gifUri;
        priority = msg.priority;
        nobleLevel = msg.nobleLevel;
        vulgarLevel = msg.vulgarLevel;
        knightLevel = msg.knightLevel;
        trueLoveLevel = msg.trueLoveLevel;
        trueloveMedal = msg.trueloveMedal;
        paoSaoGroupName = msg.paoSaoGroupName;
        paoSaoGroupLevel = msg.paoSaoGroupLevel;
        isCBA = msg.isCBA;
        isReplay = msg.isReplay;
        actMedalInfo = msg.actMedalInfo;
        commonMedals = msg.commonMedals;
        medals = new StringBuilder(msg.medals);
        tail = new StringBuilder(msg.tail);
        tailMap = msg.tailMap;
        spannable = msg.spannable;
    }

    /** A copy of the same kind, through the kind's own copy constructor where it has one (a flower stays a flower). */
    public ChannelMessage getInstanceCopy() {
        try {
            return getClass().getConstructor(getClass()).newInstance(this);
        } catch (ReflectiveOperationException e) {
            return new ChannelMessage(this);
        }
    }

    /**
     * The nickname with its badge tags: noble or vulgar level, truelove and role before it, one
     * knight tag after it when any knight-like badge applies. The display code swaps the tags for
     * icons.
     */
    public String getFormatNick() {
        medals = new StringBuilder();
        tail = new StringBuilder();
        if (nobleLevel > 0 || vulgarLevel > 0) {
            medals.append("[noblelv]");
        }
        if (!StringUtil.isNullOrEmpty(trueloveMedal)) {
            medals.append("[truelove]");
        }
        medals.append("[role]");
        boolean songChoose = StringUtil.safeParseBoolean(tailMap.get("songchooseTail"));
        int comboTaskLevel = StringUtil.safeParseInt(tailMap.get("comboTaskLevel"));
        int medalWallKey = StringUtil.safeParseInt(tailMap.get("UserMedalWallKey"));
        if (songChoose || comboTaskLevel > 0 || knightLevel > 0 || medalWallKey > 0
                || (actMedalInfo != null && !StringUtil.isEmpty(actMedalInfo.medalName))) {
            tail.append("[knight]");
        }
        return new StringBuilder().append(medals).append(nickname).append(tail).toString();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{uid=" + uid + ", nickname='" + nickname + "', text='" + text + "'}";
    }
}
