package com.yy.mobile.liveapi.message;

import com.garvato.core.basechannel.MessageBase;

/**
 * Notice that the account entered the channel on another device, with the text to show.
 */
public class SessMultiKickNtf extends MessageBase {
    public String reason;
}
