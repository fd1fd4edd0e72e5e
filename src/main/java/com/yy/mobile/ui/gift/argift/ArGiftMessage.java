package com.yy.mobile.ui.gift.argift;

import com.garvato.core.channel.ChannelMessage;

/**
 * The public chat line that tells the room a user's AR gift level went up.
 */
public class ArGiftMessage extends ChannelMessage {
}
