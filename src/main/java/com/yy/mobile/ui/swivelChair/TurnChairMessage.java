package com.yy.mobile.ui.swivelChair;

import com.garvato.core.channel.ChannelMessage;

/**
 * A swivel-chair notice shown in the channel's chat and danmu (the text carries the winner's line).
 */
public class TurnChairMessage extends ChannelMessage {
}
