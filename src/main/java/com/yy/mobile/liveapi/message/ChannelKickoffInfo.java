package com.yy.mobile.liveapi.message;

import com.garvato.core.basechannel.MessageBase;

/**
 * The user was kicked out of the channel: by whom, why (kickType is the kind of ban, reason the admin's text)
 * and for how long; toSid is -1 or 0 when the user is out of the channel.
 */
public class ChannelKickoffInfo extends MessageBase {
    public long topSid;
    public long subSid;
    public long adminUid;
    public long kickedUid;
    public int kickType;
    public String reason;
    public int kickSeconds;
    public long toSid;
}
