package com.garvato.core.redpacket;

/**
 * A red packet waiting in the display queue: a channel broadcast or an ad red packet.
 */
public interface RedPacketEntry {
}
