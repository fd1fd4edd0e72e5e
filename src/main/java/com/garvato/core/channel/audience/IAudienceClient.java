package com.garvato.core.channel.audience;

import com.garvato.core.ICoreClient;

/**
 * Listener type that notifyClients targets; its callbacks are found by method name.
 */
public interface IAudienceClient extends ICoreClient {}
