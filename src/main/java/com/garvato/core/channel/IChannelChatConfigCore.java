package com.garvato.core.channel;

import com.garvato.core.IBaseCore;

public interface IChannelChatConfigCore extends IBaseCore {

    void requestNoCacheChannelChatConfig(String url);
}
