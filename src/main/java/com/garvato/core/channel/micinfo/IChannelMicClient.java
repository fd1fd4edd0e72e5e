package com.garvato.core.channel.micinfo;

import com.garvato.core.ICoreClient;

/**
 * Listener type that notifyClients targets; its callbacks are found by method name.
 */
public interface IChannelMicClient extends ICoreClient {}
