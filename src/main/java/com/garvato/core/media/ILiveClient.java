package com.garvato.core.media;

import com.garvato.core.ICoreClient;

/**
 * Listener type that notifyClients targets; its callbacks are found by method name.
 */
public interface ILiveClient extends ICoreClient {}
