package com.garvato.core.channel;

/**
 * A system notice shown in the public chat.
 */
public class NoticeMessage extends ChannelMessage {

    public NoticeMessage() {
        channel_message_type = ChannelMsgType.NOTICE_MESSAGE_TYPE;
    }

    public NoticeMessage(NoticeMessage msg) {
        super(msg);
    }

    @Override
    public ChannelMessage getInstanceCopy() {
        return new NoticeMessage(this);
    }
}
