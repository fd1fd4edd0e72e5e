package com.yy.mobile.liveapi.payone;

import com.garvato.core.ICoreClient;

/**
 * Listener type for pay-one chat callbacks; notifyClients finds them by name (e.g. onPayoneChatMsgClick).
 */
public interface PayOneClient extends ICoreClient {
}
