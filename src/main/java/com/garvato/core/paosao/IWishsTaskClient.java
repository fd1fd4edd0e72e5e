package com.garvato.core.paosao;

import com.garvato.core.ICoreClient;

/**
 * Listener type for wish task callbacks; notifyClients finds them by name (e.g. onQuerAnchorWishesNotify, onReceiveWishCount).
 */
public interface IWishsTaskClient extends ICoreClient {
}
