// Stand-in for the host framework's listener type of the carrier free-data service.
package com.garvato.core.wspx;

import com.garvato.core.ICoreClient;

/**
 * Listener type that notifyClients targets (onShowFreeDataGuide, onHealthChanged); callbacks are found by name.
 */
public interface IFreeDataServiceCallback extends ICoreClient {
}
