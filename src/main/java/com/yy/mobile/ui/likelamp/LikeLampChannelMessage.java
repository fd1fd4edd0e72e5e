package com.yy.mobile.ui.likelamp;

import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.channel.NoticeMessage;

/**
 * The public chat notice "X lit a lamp"; isPaidLikeLamp tells a member's lamp from a free one.
 */
public class LikeLampChannelMessage extends NoticeMessage {
    public boolean isPaidLikeLamp;

    public LikeLampChannelMessage() {
    }

    public LikeLampChannelMessage(LikeLampChannelMessage msg) {
        super(msg);
        isPaidLikeLamp = msg.isPaidLikeLamp;
    }

    @Override
    public ChannelMessage getInstanceCopy() {
        return new LikeLampChannelMessage(this);
    }
}
