package com.garvato.core.pay;

import com.garvato.core.ICoreClient;

/**
 * Listener type for pay callbacks; notifyClients finds them by name (e.g. onWeekStarGrabChestResult, onRecharge).
 */
public interface IPayClient extends ICoreClient {
}
