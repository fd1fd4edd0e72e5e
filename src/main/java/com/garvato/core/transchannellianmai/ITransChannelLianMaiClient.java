package com.garvato.core.transchannellianmai;

import com.garvato.core.ICoreClient;

/**
 * Listener type that notifyClients targets; its callbacks are found by method name.
 */
public interface ITransChannelLianMaiClient extends ICoreClient {}
