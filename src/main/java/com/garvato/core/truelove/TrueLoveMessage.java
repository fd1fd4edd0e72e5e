package com.garvato.core.truelove;

import com.garvato.core.channel.ChannelMessage;

/**
 * A true-love notice shown in the public chat, such as the welcome of a true love.
 */
public class TrueLoveMessage extends ChannelMessage {
}
