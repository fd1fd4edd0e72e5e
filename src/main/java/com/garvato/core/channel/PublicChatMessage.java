package com.garvato.core.channel;

/**
 * A chat line of a user, with the speaker's role level.
 */
public class PublicChatMessage extends ChannelMessage {
    public int roleLevel;

    public PublicChatMessage() {
    }

    public PublicChatMessage(PublicChatMessage msg) {
        super(msg);
        roleLevel = msg.roleLevel;
    }

    @Override
    public ChannelMessage getInstanceCopy() {
        return new PublicChatMessage(this);
    }
}
