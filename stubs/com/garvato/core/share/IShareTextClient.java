// Stand-in for the host core's share text listener type.
package com.garvato.core.share;

import com.garvato.core.ICoreClient;

/**
 * Listener type for share text callbacks; notifyClients finds them by name (e.g. onShareLanguagePersonalInfo, onResponeShareInfo).
 */
public interface IShareTextClient extends ICoreClient {
}
