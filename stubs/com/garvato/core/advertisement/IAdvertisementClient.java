// Stand-in for the host core's advertisement listener type.
package com.garvato.core.advertisement;

import com.garvato.core.ICoreClient;

/**
 * Listener type for advertisement callbacks; notifyClients finds them by name (e.g. updateAd, removeAd).
 */
public interface IAdvertisementClient extends ICoreClient {
}
