package com.garvato.core.channel.userinterfaceQueue;

import com.garvato.core.ICoreClient;

/**
 * Listener type for UI queue callbacks; notifyClients finds them by name (e.g. onExecute).
 */
public interface IQueueClient extends ICoreClient {
}
