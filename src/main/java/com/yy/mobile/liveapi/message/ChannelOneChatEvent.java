package com.yy.mobile.liveapi.message;

import com.garvato.core.basechannel.MessageBase;

/**
 * A private text from one user to another in the channel.
 */
public class ChannelOneChatEvent extends MessageBase {
    public long fromUid;
    public long toUid;
    public String text;
}
