package com.garvato.core.noble;

import com.garvato.core.channel.ChannelMessage;

/**
 * A noble's chat line in the channel, shown with the noble colours.
 */
public class NobleChannelMessage extends ChannelMessage {
}
