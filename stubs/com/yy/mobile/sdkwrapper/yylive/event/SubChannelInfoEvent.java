// Stand-in for the channel SDK's SubChannelInfoEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

import com.yy.mobile.bizmodel.channel.SubChannelItem;
import java.util.List;

/**
 * The channel SDK's event for the properties of the joined sub-channel.
 */
public class SubChannelInfoEvent {
    private final List<SubChannelItem> channelList;

    public SubChannelInfoEvent(List<SubChannelItem> channelList) {
        this.channelList = channelList;
    }

    public List<SubChannelItem> getChannelList() {
        return channelList;
    }
}
