package com.garvato.core.channel;

/**
 * A chat line of a user, with the sub-channel it was said in and the speaker's role level.
 */
public class PublicChatMessage extends ChannelMessage {
    public long sid;
    public int roleLevel;

    public PublicChatMessage() {
    }

    public PublicChatMessage(PublicChatMessage msg) {
        super(msg);
        sid = msg.sid;
        roleLevel = msg.roleLevel;
    }

    @Override
    public ChannelMessage getInstanceCopy() {
        return new PublicChatMessage(this);
    }
}
