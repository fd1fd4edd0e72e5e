package com.garvato.core.messagequeue;

import com.garvato.core.ICoreClient;

/**
 * Listener type for broadcast message queue callbacks; notifyClients finds them by name (e.g. onBroadCastNotify).
 */
public interface IMessageQueueClient extends ICoreClient {
}
