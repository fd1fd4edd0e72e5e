/*
 * Prepares an ENTERTAINMENT join. After the shared preparation, it sets the video broadcast group
 * to the top and alt values from ChannelBroadcastSettings, skipping that when joinChannelType is
 * 1000.
 */
package com.garvato.core.prepare;

import com.yy.mobile.sdkwrapper.yylive.media.MediaEngine;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.channel.prepare.ChannelPrepareInfo;

public class EntertainmentChannelLinkPrepare extends ChannelLinkPrepareBase {
    @Override
    public void onPrepare(ChannelPrepareInfo channelPrepareInfo) {
        // If super.onPrepare throws, the group change is skipped and the error only logged.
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
