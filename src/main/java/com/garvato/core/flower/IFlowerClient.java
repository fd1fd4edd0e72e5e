package com.garvato.core.flower;

import com.garvato.core.ICoreClient;

/**
 * Listener type for flower callbacks; notifyClients finds them by name (e.g. onBecomeChinneMessage, onGetFlowerInfo).
 */
public interface IFlowerClient extends ICoreClient {
}
