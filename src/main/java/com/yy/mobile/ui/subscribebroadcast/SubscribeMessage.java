package com.yy.mobile.ui.subscribebroadcast;

import com.garvato.core.channel.ChannelMessage;

/**
 * The public chat line "X 关注了主播" that a follow of the anchor puts into the room's chat.
 */
public class SubscribeMessage extends ChannelMessage {
}
