package com.garvato.core.channellink;

/**
 * A public chat line to send to the current channel.
 */
public class ChannelSendRequest {
    public int appId;
    public long topSid;
    public long subSid;
    public int priority;
    public String message;
    public byte[] extraFlag;
    public byte[] extraData;
    public byte[] gender;
    public byte[] senderGender;

    public ChannelSendRequest(int appId, long topSid, long subSid, int priority, String message) {
        this.appId = appId;
        this.topSid = topSid;
        this.subSid = subSid;
        this.priority = priority;
        this.message = message;
    }
}
