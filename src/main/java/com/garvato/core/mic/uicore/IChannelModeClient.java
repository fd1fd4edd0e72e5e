/*
 * Callback interface that delivers the current channel's list of modes to listeners.
 */
package com.garvato.core.mic.uicore;

import com.garvato.core.ICoreClient;
import com.garvato.core.channel.ChannelInfo;

import java.util.ArrayList;

public interface IChannelModeClient extends ICoreClient {
    void notifyCurrentChannelMode(ArrayList<ChannelInfo.ChannelMode> modeList);
}
