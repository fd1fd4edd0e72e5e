package com.garvato.core.gift;

import com.garvato.core.ICoreClient;

/**
 * Listener type for gift callbacks; notifyClients finds them by name (e.g. onChangePosition, onAddChannelChatMessage).
 */
public interface IGiftClient extends ICoreClient {
}
