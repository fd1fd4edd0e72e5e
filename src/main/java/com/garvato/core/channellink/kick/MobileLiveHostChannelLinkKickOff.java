/*
 * Ignores every kick-off, so MOBILE_LIVE_HOST never rejoins after one.
 */
package com.garvato.core.channellink.kick;

public class MobileLiveHostChannelLinkKickOff implements ChannelLinkKickOff {
    @Override
    public void channelLinkKickOff(byte[] data, int reason) {
    }
}
