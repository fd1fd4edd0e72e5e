/*
 * Rejoins the current channel when the logged-in account changes, for the ENTERTAINMENT template.
 * It makes the same checks as the base handler: a changed uid, a state other than No_Channel, a
 * nonzero top id and no link in progress. It then resets the link and joins the saved top and sub
 * ids again with the core's join source and extra, logging under its own tag.
 */
package com.garvato.core.accountchanged;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;

public class EntertainmentChannelLinkAccountChanged implements ChannelLinkAccountChanged {
    @Override
    public void onLoginAccountChanged(long preUid, long curUid) {
        if (preUid != curUid) {
            final IChannelLinkCore core = ICoreManagerBase.getChannelLinkCore();
            if (core.getChannelState() != ChannelState.No_Channel) {
                final ChannelInfo channelInfo = core.getChannelInfo();
                if (channelInfo.topSid != 0 && !core.isChannelLinking()) {
                    final long sid = channelInfo.topSid;
                    final long ssid = channelInfo.subSid;
                    core.resetChannelLink();
                    Logger2.info("ChannelLinkYuleAccountChanged", "onLoginAccountChanged joinChannel sid = " + sid + ", ssid = " + ssid);
                    core.joinChannel(sid, ssid, "", core.getJoinSource(), "", core.getJoinExtra());
                }
            }
        }
    }
}
