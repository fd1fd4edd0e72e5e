/*
 * Rejoins the channel the user is in when the logged-in account changes, for BASIC and for any
 * template with no registered handler. Nothing happens when the uid is unchanged, there is no
 * channel, the top id is zero or a link is already in progress.
 */
package com.garvato.core.accountchanged;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;

public class BaseChannelLinkAccountChanged implements ChannelLinkAccountChanged {
    @Override
    public void onLoginAccountChanged(long preUid, long curUid) {
        if (preUid != curUid) {
            final IChannelLinkCore core = ICoreManagerBase.getChannelLinkCore();
            if (core.getChannelState() != ChannelState.No_Channel) {
                final ChannelInfo channelInfo = core.getChannelInfo();
                if (channelInfo.topSid != 0 && !core.isChannelLinking()) {
                    // The ids are copied before resetChannelLink, so the rejoin targets the
                    // channel that was read before the reset.
                    final long sid = channelInfo.topSid;
                    final long ssid = channelInfo.subSid;
                    core.resetChannelLink();
                    Logger2.info("ChannelLinkBaseAccountChanged", "onLoginAccountChanged joinChannel sid = " + sid + ", ssid = " + ssid);
                    core.joinChannel(sid, ssid, "", core.getJoinSource(), "", core.getJoinExtra());
                }
            }
        }
    }
}
