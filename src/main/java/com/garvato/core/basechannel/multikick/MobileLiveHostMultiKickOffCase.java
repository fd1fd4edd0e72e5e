/*
 * Handles a multi-kick for the mobile-live host template. It logs the event and notifies
 * IChannelLinkClient listeners with the same callback names as BaseMultiKickOffCase, but it never
 * calls leaveChannel, so the host stays in the channel unless something else leaves it.
 */
package com.garvato.core.basechannel.multikick;

import com.yy.mobile.liveapi.message.SessMultiKickNtf;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.SessMultiKick;

public class MobileLiveHostMultiKickOffCase implements MultiKickOffCase {
    @Override
    public void handle(ChannelLinkMultiKickOffCaseInfo channelLinkMultiKickOffCaseInfo) {
        if (channelLinkMultiKickOffCaseInfo != null && channelLinkMultiKickOffCaseInfo.object != null &
                channelLinkMultiKickOffCaseInfo.object instanceof SessMultiKick) {

            Logger2.info("ChannelLinkMobileLiveHostMultiKickOffCase" , "SessMultiKick kick = " + channelLinkMultiKickOffCaseInfo.object);

            // Unlike BaseMultiKickOffCase, there is no leaveChannel call before this; the whole
            // SessMultiKick object is passed on.
            ICoreManagerBase.notifyClients(IChannelLinkClient.class, "onCurrentMultiKick", channelLinkMultiKickOffCaseInfo.object);
        } else if (channelLinkMultiKickOffCaseInfo != null && channelLinkMultiKickOffCaseInfo.object != null &
                channelLinkMultiKickOffCaseInfo.object instanceof SessMultiKickNtf) {
            Logger2.info("ChannelLinkMobileLiveHostMultiKickOffCase" , "SessMultiKickNtf reason = " + ((SessMultiKickNtf)channelLinkMultiKickOffCaseInfo.object).reason);

            // Only the reason is forwarded. A null info or any other payload type reaches neither
            // branch and is ignored.
            ICoreManagerBase.notifyClients(IChannelLinkClient.class, "onCurrentMultiKickNotify",
                ((SessMultiKickNtf)channelLinkMultiKickOffCaseInfo.object).reason);
        }
    }
}
