package com.garvato.core.mic;

import com.garvato.core.ICoreClient;

/**
 * Listener type that notifyClients targets; its callbacks are found by method name.
 */
public interface IMicClient extends ICoreClient {}
