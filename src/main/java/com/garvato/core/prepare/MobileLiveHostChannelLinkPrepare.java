/*
 * Prepares a MOBILE_LIVE_HOST join. After the shared preparation it applies a video setting, then,
 * unless joinChannelType is 1000, sets the broadcast group from the top and sub values instead of
 * alt. Errors are logged, not rethrown.
 */
package com.garvato.core.prepare;

import com.yy.mobile.sdkwrapper.yylive.media.MediaEngine;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.channel.prepare.ChannelPrepareInfo;

public class MobileLiveHostChannelLinkPrepare extends ChannelLinkPrepareBase {
    @Override
    public void onPrepare(ChannelPrepareInfo channelPrepareInfo) {
        try {
            super.onPrepare(channelPrepareInfo);

            // This runs before the join-type check, so the setting applies even when
            // joinChannelType is 1000.
            ChannelBroadcastSettings.setVideoSetting(335, 1);

            if (channelPrepareInfo.joinChannelType != 1000) {
                MediaEngine.Instance.get().changeVideoBroadCastGroup(
                        ChannelBroadcastSettings.getBroadCastGroupTop(),
                        ChannelBroadcastSettings.getBroadCastGroupSub());
            }
        } catch (Throwable t) {
            Logger2.error(this, t);
        }
    }
}
