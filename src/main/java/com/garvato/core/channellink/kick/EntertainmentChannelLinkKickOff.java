/*
 * Rejoins the current channel after a kick-off, for the ENTERTAINMENT template. It acts only for
 * reason codes 10 or 12, when the state is not No_Channel, the top id is nonzero and no link is in
 * progress. It then resets the link and rejoins the saved top and sub ids, logging under its own
 * tag.
 */
package com.garvato.core.channellink.kick;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;

public class EntertainmentChannelLinkKickOff implements ChannelLinkKickOff {
    @Override
    public void channelLinkKickOff(byte[] data, int reason) {
        if (reason == 10 || reason == 12) {
            final IChannelLinkCore core = ICoreManagerBase.getChannelLinkCore();
            if (core.getChannelState() != ChannelState.No_Channel) {
                final ChannelInfo channelInfo = core.getChannelInfo();
                if (channelInfo.topSid != 0 && !core.isChannelLinking()) {
                    final long sid = channelInfo.topSid;
                    final long ssid = channelInfo.subSid;
                    core.resetChannelLink();
                    Logger2.info("ChannelLinkYuleKickOff", "channelLinkKickOff joinChannel sid = " + sid + ", ssid = " + ssid);
                    core.joinChannel(sid, ssid, "", core.getJoinSource(), "", core.getJoinExtra());
                }
            }
        }
    }
}
