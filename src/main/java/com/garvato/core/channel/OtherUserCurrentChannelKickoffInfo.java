package com.garvato.core.channel;

/**
 * Another user was kicked out of the channel or moved to another sub-channel.
 */
public class OtherUserCurrentChannelKickoffInfo {
    public long uid;
    public long mAdmin;
    public int secs;
    public String reason;
    public long toSubSid;
    public int kickType;

    @Override
    public String toString() {
        return "OtherUserCurrentChannelKickoffInfo{uid=" + uid + ", admin=" + mAdmin + ", secs=" + secs + ", reason='" + reason
                + "', toSubSid=" + toSubSid + ", kickType=" + kickType + '}';
    }
}
