/*
 * Handles a multi-kick for channel types that drop the session. It leaves the current channel and
 * then forwards the event to IChannelLinkClient listeners. MultiKickOffCaseManager hands out this
 * handler for three of its four default templates. It is also the fallback for any template type
 * that was never registered.
 */
package com.garvato.core.basechannel.multikick;

import com.yy.mobile.liveapi.message.SessMultiKickNtf;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.SessMultiKick;

public class BaseMultiKickOffCase implements MultiKickOffCase {

    @Override
    public void handle(ChannelLinkMultiKickOffCaseInfo channelLinkMultiKickOffCaseInfo) {
        // A null info, a null payload or a payload of any other type falls through both branches
        // and does nothing.
        if (channelLinkMultiKickOffCaseInfo != null && channelLinkMultiKickOffCaseInfo.object != null &
            channelLinkMultiKickOffCaseInfo.object instanceof SessMultiKick) {

            Logger2.info("ChannelLinkBaseMultiKickOffCase" , "SessMultiKick kick = " + channelLinkMultiKickOffCaseInfo.object);

            // leaveChannel is called before the listeners are told, so the listeners run after the
            // leave has been requested.
            ICoreManagerBase.getChannelLinkCore().leaveChannel();
            ICoreManagerBase.notifyClients(IChannelLinkClient.class, "onCurrentMultiKick", channelLinkMultiKickOffCaseInfo.object);
        } else if (channelLinkMultiKickOffCaseInfo != null && channelLinkMultiKickOffCaseInfo.object != null &
            channelLinkMultiKickOffCaseInfo.object instanceof SessMultiKickNtf) {
            Logger2.info("ChannelLinkBaseMultiKickOffCase" , "SessMultiKickNtf reason = " + ((SessMultiKickNtf)channelLinkMultiKickOffCaseInfo.object).reason);

            ICoreManagerBase.getChannelLinkCore().leaveChannel();
            // Listeners get only the reason field here, while the SessMultiKick branch passes the
            // whole object.
            ICoreManagerBase.notifyClients(IChannelLinkClient.class, "onCurrentMultiKickNotify",
                ((SessMultiKickNtf)channelLinkMultiKickOffCaseInfo.object).reason);
        }
    }
}
