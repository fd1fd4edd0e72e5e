/*
 * Contract for the core that stores private chat messages, sends new ones, loads history and
 * switches the safety notice.
 */
package com.yy.mobile.ui.privatechat.uicore;

import com.garvato.core.IBaseCore;
import com.garvato.core.channel.ChannelOneChat0neMessage;

import java.util.List;

public interface PrivateChatCore extends IBaseCore {
    void addMessage(ChannelOneChat0neMessage chat0neMessage);

    void clearMessages();

    int getMessageCount(long uid);

    /**
     * The adapter indexes this list by row position and sets notice flags on its elements.
     */
    List<ChannelOneChat0neMessage> getMessages();

    ChannelOneChat0neMessage getLastMessage();

    void sendMessage(long uid, String nickname, String text);

    boolean isSafeNoticeEnabled();

    void loadHistory();

    void refreshMessages();

    void setSafeNoticeEnabled(boolean enabled);
}
