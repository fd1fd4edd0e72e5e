package com.yy.mobile.ui.sharebroadcast;

import com.garvato.core.channel.ChannelMessage;

/**
 * The chat line saying that a fan shared the live.
 */
public class ShareMessage extends ChannelMessage {
}
