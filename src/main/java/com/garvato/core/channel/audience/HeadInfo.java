package com.garvato.core.channel.audience;

/**
 * The header row of the mic-queue and online lists: title, counts and the channel's mic limits.
 */
public class HeadInfo extends AudienceInfo {
    public int type;
    public int mode;
    public String title;
    public String statusText;
    public int onLine;
    public long totalCount;
    public boolean isControlMicMic;
    public boolean isDisableMic;
    public boolean isGuestLimited;
    public boolean isQueueEnabled;
}
