/*
 * Core client callbacks for switching danmu display on or off, reporting surface danmu status, and
 * receiving a channel message.
 */
package com.yy.mobile.ui.basicgunview.uicore;

import com.garvato.core.ICoreClient;
import com.garvato.core.channel.ChannelMessage;

public interface IDanmuViewBasicClient extends ICoreClient {

    void switchShowDanmuStatus(boolean showStatus);

    void showSurfaceDanmuStatus(boolean showStatus);

    void onMineMessage(ChannelMessage msg);

}
