package com.garvato.core.lianmai;

import com.garvato.core.ICoreClient;

/**
 * Listener type that notifyClients targets; its callbacks are found by method name.
 */
public interface ILianMaiClient extends ICoreClient {}
