package com.garvato.core.channelofficialInfo;

import com.garvato.core.ICoreClient;

/**
 * Listener type that notifyClients targets; its callbacks are found by method name.
 */
public interface IChannelOfficialInfoClient extends ICoreClient {}
