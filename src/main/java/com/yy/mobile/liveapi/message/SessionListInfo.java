package com.yy.mobile.liveapi.message;

import com.garvato.core.basechannel.MessageBase;

import java.util.List;

/**
 * A change of the channel's online users: the users added or changed (one TlvReader each) and the uids that left.
 */
public class SessionListInfo extends MessageBase {
    public long topSid;
    public TlvReader[] updates;
    public List<Long> removes;
}
