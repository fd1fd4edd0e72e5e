package com.garvato.core.mobilelive;

public class BindChannelReasonInfo {
    public long channelId;
    public String reason;
    public long channelNumber;
    public long shortId;
    public String desc;
}
