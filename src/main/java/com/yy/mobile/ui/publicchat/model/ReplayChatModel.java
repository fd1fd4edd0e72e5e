package com.yy.mobile.ui.publicchat.model;

import com.garvato.core.CoreEvent;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.mobilelive.IMobileLiveReplayClient;

import java.util.List;

/**
 * The public chat of a replay: the base model's queueing and formatting of the messages it is
 * given, without the live channel's events. The replay hands on the chat lines of each second its
 * player reaches.
 */
public class ReplayChatModel extends PublicChatBaseModel {

    @CoreEvent(coreClientClass = IMobileLiveReplayClient.class)
    public void updateReplayCurrentMessage(int second, List<ChannelMessage> messages) {
        if (messages != null) {
            for (ChannelMessage message : messages) {
                dispatchMessage(message);
            }
        }
    }
}
