package com.yy.mobile.ui.publicchat;

import com.garvato.core.channel.ChannelMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One public chat line that stands for many like or enter messages: the users of the interval,
 * shown one after the other.
 */
public class MergeChannelMessage extends ChannelMessage {

    public enum MergeMessageType {
        FREE_LIKE(0), ENTER(1);

        private final int value;

        MergeMessageType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /** @return null for a value of no type */
        public static MergeMessageType valueOf(int value) {
            for (MergeMessageType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /** Tells this line apart from every other, also from one of the same type. */
    public final String uniqueId = UUID.randomUUID().toString();
    public MergeMessageType mergeType;
    /** The users merged in, at most ten. */
    public List<ChatUserInfo> mergeMsgList;
    /** The user shown now. */
    public int index;
    /** Where the first merged message came from (its "from" tail). */
    public String from;
    /** The tails of the merged messages: badge, combo task level, song choose tail. */
    public int medalWallMedalId;
    public int comboTaskLevel;
    public boolean songChooseTail;

    public void addMergeMessageInfo(ChatUserInfo userInfo) {
        if (mergeMsgList == null) {
            mergeMsgList = new ArrayList<>();
        }
        mergeMsgList.add(userInfo);
    }
}
