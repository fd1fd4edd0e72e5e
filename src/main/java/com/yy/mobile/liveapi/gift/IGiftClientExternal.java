package com.yy.mobile.liveapi.gift;

import com.garvato.core.ICoreClient;

/**
 * Listener type for external gift config callbacks; notifyClients finds them by name (e.g. onGiftConfigGet, onGiftConfigUpdate).
 */
public interface IGiftClientExternal extends ICoreClient {
}
