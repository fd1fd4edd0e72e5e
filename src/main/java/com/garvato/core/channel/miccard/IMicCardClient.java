package com.garvato.core.channel.miccard;

import com.garvato.core.ICoreClient;

/**
 * Listener type that notifyClients targets; its callbacks are found by method name.
 */
public interface IMicCardClient extends ICoreClient {}
