package com.garvato.core.channel;

import java.io.Serializable;
import java.util.List;

/**
 * A channel (top channel or sub-channel) as the channel core keeps it: ids, names, template,
 * mic mode and the text limits read from the channel properties.
 */
public class ChannelInfo implements Serializable {

    public enum ChannelMode {
        Free_Mode,
        ADMIN_Mode,
        MicQueue_Mode
    }

    public enum ChannelType {
        NULL_TYPE,
        Base_Type,
        Ent_Type,
        Ent_1931_Type,
        Game_Type,
        FRIEND,
        PK,
        ONE_PIECE,
        VOICE_ROOM
    }

    public long topSid;
    public long subSid;
    public long topASid;
    public long parentSid;
    public String channelName = "";
    public String channelTopName = "";
    public String channelLogo = "";
    public String templateid = "";
    public ChannelMode channelMode = ChannelMode.Free_Mode;
    public ChannelType channelType = ChannelType.NULL_TYPE;
    public boolean hasPassWord;
    public boolean is1931Type;
    public boolean isRootChannel;
    public int order;
    public int onlineCount;
    public List<ChannelInfo> subChannelList;
    public long enterChannelTime;
    public boolean isControlMic;
    public boolean isDisableMic;
    public boolean isGuestLimited;
    public boolean forbidGuestVoice;
    public boolean forbidGuestSendUrl;
    public boolean forbidMemberSendUrl;
    public boolean guestJoinMaixu;
    public int guestMaxLength;
    public int guestWaitingTime;
    public boolean guestTxtLimit;
    public boolean isTxtLimit;
    public long txtLimitTime;
    public boolean needBindMobile;
    public boolean disableAllText;
    public boolean disableVisitorText;
    /** How admins below role 200 are listed: 0 never, 1 only those of this sub-channel, 2 all but them. */
    public int adminOrderType;

    public int channelOrderType() {
        return adminOrderType;
    }

    public void reset() {
        topSid = 0;
        subSid = 0;
        topASid = 0;
        parentSid = 0;
        channelName = "";
        channelTopName = "";
        channelLogo = "";
        templateid = "";
        channelMode = ChannelMode.Free_Mode;
        channelType = ChannelType.NULL_TYPE;
        hasPassWord = false;
        is1931Type = false;
        isRootChannel = false;
        order = 0;
        onlineCount = 0;
        subChannelList = null;
        enterChannelTime = 0;
        isControlMic = false;
        isDisableMic = false;
        isGuestLimited = false;
        forbidGuestVoice = false;
        forbidGuestSendUrl = false;
        forbidMemberSendUrl = false;
        guestJoinMaixu = false;
        guestMaxLength = 0;
        guestWaitingTime = 0;
        guestTxtLimit = false;
        isTxtLimit = false;
        txtLimitTime = 0;
        needBindMobile = false;
        disableAllText = false;
        disableVisitorText = false;
        adminOrderType = 0;
    }

    @Override
    public String toString() {
        return "ChannelInfo{topSid=" + topSid + ", subSid=" + subSid + ", topASid=" + topASid + ", channelName='" + channelName
                + "', templateid='" + templateid + "', channelMode=" + channelMode + ", channelType=" + channelType + '}';
    }

    public long anchorUid;
    public long cid;
}
