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
    /** Shown while the chat input is open. */
    void setChannelSwitchVisible(boolean visible);

    void setChannelSwitchEnabled(boolean enabled);

    /** The video stopped; the chat takes the given width. */
    void onStopFlagChanged(boolean showEntries, int width);

    /** The chat's width while the video is stopped. */
    int computeStopFlagDisplay(boolean showEntries);

    void onMessagesReceived(ConcurrentLinkedQueue<ChannelMessage> messages);

    void onGiftMessage(GiftChannelMessage message);

    void onMergeMessage(MergeChannelMessage message);

    void updateLayoutParams(RelativeLayout.LayoutParams params);
}
