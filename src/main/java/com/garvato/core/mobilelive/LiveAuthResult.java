package com.garvato.core.mobilelive;

public class LiveAuthResult {
    public int resultCode;
    private String channelSid;
    private String programId;
    private String channelType;

    public String getChannelSid() {
        return channelSid;
    }

    public String getProgramId() {
        return programId;
    }

    public String getChannelType() {
        return channelType;
    }
}
