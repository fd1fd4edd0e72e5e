package com.garvato.core.channel;

/**
 * A system notice shown in the public chat.
 */
public class NoticeMessage extends ChannelMessage {
    public long sid;

    public NoticeMessage() {
        channel_message_type = ChannelMsgType.NOTICE_MESSAGE_TYPE;
    }

    public NoticeMessage(NoticeMessage msg) {
        super(msg);
        sid = msg.sid;
    }

    @Override
    public ChannelMessage getInstanceCopy() {
        return new NoticeMessage(this);
    }
}
