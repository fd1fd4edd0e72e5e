package com.garvato.core.mobilelive;

import com.garvato.core.ICoreClient;

/**
 * Listener type that notifyClients targets; its callbacks are found by method name.
 */
public interface IMobileLiveClient extends ICoreClient {}
