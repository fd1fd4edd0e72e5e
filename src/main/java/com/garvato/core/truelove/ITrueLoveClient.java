package com.garvato.core.truelove;

import com.garvato.core.ICoreClient;

/**
 * Listener type for true love callbacks; notifyClients finds them by name (e.g. openTreasure, onQueryIsTLOverDue).
 */
public interface ITrueLoveClient extends ICoreClient {
}
