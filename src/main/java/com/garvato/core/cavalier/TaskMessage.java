package com.garvato.core.cavalier;

import com.garvato.core.channel.ChannelMessage;

/**
 * A task notice shown in the public chat.
 */
public class TaskMessage extends ChannelMessage {
}
