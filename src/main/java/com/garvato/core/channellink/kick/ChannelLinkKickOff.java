/*
 * Callback a channel template implements to handle a kick-off, given the payload and a reason
 * code.
 */
package com.garvato.core.channellink.kick;

public interface ChannelLinkKickOff {
    void channelLinkKickOff(byte[] data, int reason);
}
