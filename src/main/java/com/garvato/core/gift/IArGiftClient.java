package com.garvato.core.gift;

import com.garvato.core.ICoreClient;

/**
 * Listener type for AR gift callbacks; notifyClients finds them by name (e.g. onArGiftLockStatus, onArGiftUpgradeNotify).
 */
public interface IArGiftClient extends ICoreClient {
}
