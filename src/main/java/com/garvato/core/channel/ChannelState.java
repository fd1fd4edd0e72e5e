package com.garvato.core.channel;

/**
 * Where the user stands with the channel: out, joining, or joined.
 */
public enum ChannelState {
    No_Channel,
    Entering_Channel,
    In_Channel
}
