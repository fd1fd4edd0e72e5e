/*
 * Prepares a MOBILE_LIVE join. After the shared preparation, it sets the broadcast group from the
 * top and alt settings unless joinChannelType is 1000.
 */
package com.garvato.core.prepare;

import com.yy.mobile.sdkwrapper.yylive.media.MediaEngine;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.channel.prepare.ChannelPrepareInfo;

public class MobileLiveChannelLinkPrepare extends ChannelLinkPrepareBase {
    @Override
    public void onPrepare(ChannelPrepareInfo channelPrepareInfo) {
        // A throw from super.onPrepare skips the group change, and the throwable is only logged.
        try {
            super.onPrepare(channelPrepareInfo);
            if (channelPrepareInfo.joinChannelType != 1000) {
                MediaEngine.Instance.get().changeVideoBroadCastGroup(
                        ChannelBroadcastSettings.getBroadCastGroupTop(),
                        ChannelBroadcastSettings.getBroadCastGroupAlt());
            }
        } catch (Throwable t) {
            Logger2.error(this, t);
        }
    }
}
