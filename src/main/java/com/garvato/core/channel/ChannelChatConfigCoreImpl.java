/*
 * Implements the chat-config core interface by passing each no-cache config request straight to
 * the shared ChannelChatConfigManager instance.
 */
package com.garvato.core.channel;

import com.garvato.core.AbstractBaseCore;

public class ChannelChatConfigCoreImpl extends AbstractBaseCore implements IChannelChatConfigCore {

    @Override
    public void requestNoCacheChannelChatConfig(String url) {
        ChannelChatConfigManager.getInstance().requestNoCacheChannelChatConfig(url);
    }
}
