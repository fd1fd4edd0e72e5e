package com.garvato.core.anchorlunmaiauth;

import com.garvato.core.ICoreClient;

/**
 * Listener type that notifyClients targets; its callbacks are found by method name.
 */
public interface AnchorLunMaiAuthClient extends ICoreClient {}
