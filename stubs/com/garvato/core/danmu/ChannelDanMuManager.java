// Stand-in for the host core's channel danmu (public chat list) manager interface.
package com.garvato.core.danmu;

import android.widget.RelativeLayout;
import com.garvato.core.IBaseCore;
import com.garvato.core.channel.ChannelMessage;
import java.util.LinkedList;

public interface ChannelDanMuManager extends IBaseCore {

    void addClient();

    void removeClient();

    void setChatLayoutParams(String key, RelativeLayout.LayoutParams value);

    RelativeLayout.LayoutParams getChatLayoutParams(String key);

    void setOverlayLayoutParams(String key, RelativeLayout.LayoutParams value);

    RelativeLayout.LayoutParams getOverlayLayoutParams(String key);

    void setReceiving(boolean receiving);

    boolean isReceiving();

    LinkedList<ChannelMessage> getMessageList();

    void clearMessages();

    void addMineMessage(ChannelMessage message);

    void clearMineMessages();

    LinkedList<ChannelMessage> getMineMessageList();
}
