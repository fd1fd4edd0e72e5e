/*
 * Prepares a BASIC or unregistered channel join. It runs the shared preparation, then sets the
 * video broadcast group to zero unless joinChannelType is 1000. Any throwable is logged, not
 * rethrown.
 */
package com.garvato.core.prepare;

import com.yy.mobile.sdkwrapper.yylive.media.MediaEngine;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.channel.prepare.ChannelPrepareInfo;

public class BaseChannelLinkPrepare extends ChannelLinkPrepareBase {
    @Override
    public void onPrepare(ChannelPrepareInfo channelPrepareInfo) {
        try {
            super.onPrepare(channelPrepareInfo);
            if (channelPrepareInfo.joinChannelType != 1000) {
                MediaEngine.Instance.get().changeVideoBroadCastGroup(0, 0L);
            }
        } catch (Throwable t) {
            Logger2.error(this, t);
        }
    }
}
