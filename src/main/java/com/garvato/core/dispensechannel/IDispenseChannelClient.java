package com.garvato.core.dispensechannel;

import com.garvato.core.ICoreClient;

/**
 * Listener type that notifyClients targets; its callbacks are found by method name.
 */
public interface IDispenseChannelClient extends ICoreClient {}
