/*
 * Rejoins the current channel after a kick-off, for BASIC and for any template with no handler of
 * its own. Only reason codes 10 and 12 trigger it, and only while a channel with a nonzero top id
 * is held and no link is in progress. Other reasons are ignored, and the data payload is never
 * read.
 */
package com.garvato.core.channellink.kick;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;

public class BaseChannelLinkKickOff implements ChannelLinkKickOff {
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
                    Logger2.info("ChannelLinkBaseKickOff", "channelLinkKickOff joinChannel sid = " + sid + ", ssid = " + ssid);
                    core.joinChannel(sid, ssid, "", core.getJoinSource(), "", core.getJoinExtra());
                }
            }
        }
    }
}
