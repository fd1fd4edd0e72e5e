package com.yy.mobile.ui.publicchat.model;

import android.widget.RelativeLayout;

import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.gift.GiftChannelMessage;
import com.yy.mobile.ui.publicchat.MergeChannelMessage;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * What the public chat presenter (PublicChatEventHandler) asks of the view showing the chat.
 */
public interface ChatComponentCallback {
    /** Places and sizes the chat list for the given chat input state. */
    void measureChatListLocation(boolean chatInputShown);

    void applyChatListLayoutParams(boolean chatInputShown);

    /** The video stopped; the chat takes the given width. */
    void onStopFlagChanged(boolean chatInputShown, int width);

    /** The chat's width while the video is stopped. */
    int getChatListWidth(boolean chatInputShown);

    void onMessagesReceived(ConcurrentLinkedQueue<ChannelMessage> messages);

    void onGiftMessage(GiftChannelMessage message);

    void onMergeMessage(MergeChannelMessage message);

    void updateLayoutParams(RelativeLayout.LayoutParams params);
}
