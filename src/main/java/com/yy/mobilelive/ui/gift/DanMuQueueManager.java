package com.yy.mobilelive.ui.gift;

import com.garvato.core.IBaseCore;
import com.garvato.core.channel.ChannelMessage;

import java.util.LinkedList;

/**
 * Queues the channel's chat lines for a danmu view: the others' messages and the user's own.
 */
public interface DanMuQueueManager extends IBaseCore {
    /** Starts taking the channel's messages. */
    void addClient();

    void removeClient();

    void setReceiveMessages(boolean isReceiveMessages);

    boolean isReceiveMessages();

    LinkedList<ChannelMessage> getChatMessages();

    void clearChatMessages();

    void addMineMessage(ChannelMessage channelLinkMessage);

    void clearMineMessages();

    LinkedList<ChannelMessage> getMineMessages();
}
