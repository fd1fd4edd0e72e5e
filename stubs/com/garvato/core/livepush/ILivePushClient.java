// Stand-in for the host core's live push listener type.
package com.garvato.core.livepush;

import com.garvato.core.ICoreClient;

/**
 * Listener type for live push callbacks; notifyClients finds them by name (e.g. onAddLiveNoticeData, onNotify).
 */
public interface ILivePushClient extends ICoreClient {
}
