// Stand-in for the channel SDK's ChannelInfoListEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

import com.yy.mobile.bizmodel.channel.SubChannelItem;
import java.util.List;

/**
 * The channel SDK's event for the sub-channel list of the joined channel.
 */
public class ChannelInfoListEvent {
    private final List<SubChannelItem> channelList;

    public ChannelInfoListEvent(List<SubChannelItem> channelList) {
        this.channelList = channelList;
    }

    public List<SubChannelItem> getChannelList() {
        return channelList;
    }
}
