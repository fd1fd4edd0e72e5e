package com.garvato.core.channel;

/**
 * A private chat line between two channel members.
 */
public class ChannelOneChat0neMessage {
    public long formUid;
    public String formNickname;
    public long toUid;
    public String toNickname;
    public String text;
    public boolean isShowYYSafeNotice;
}
