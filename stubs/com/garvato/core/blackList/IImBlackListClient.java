// Stand-in for the host core's IM black list listener type.
package com.garvato.core.blackList;

import com.garvato.core.ICoreClient;

/**
 * Listener type for IM black list callbacks; notifyClients finds them by name (e.g. onMoveBuddyToBackListNotify, onImDelBlackListBatchRes).
 */
public interface IImBlackListClient extends ICoreClient {
}
