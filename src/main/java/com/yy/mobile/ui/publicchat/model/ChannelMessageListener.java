/*
 * Callback contract that delivers channel chat in three shapes: batches of plain messages, single
 * gift messages, and merged messages.
 */
package com.yy.mobile.ui.publicchat.model;

import com.yy.mobile.ui.publicchat.MergeChannelMessage;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.gift.GiftChannelMessage;

import java.util.concurrent.ConcurrentLinkedQueue;

public interface ChannelMessageListener {

    /**
     * Each batch arrives as a thread-safe ConcurrentLinkedQueue.
     */
    void onMessagesReceived(ConcurrentLinkedQueue<ChannelMessage> messageList);

    void onGiftMessage(GiftChannelMessage giftChannelMessage);

    void onMergeMessage(MergeChannelMessage mergeChannelMessage);
}
