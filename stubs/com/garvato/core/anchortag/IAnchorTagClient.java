// Stand-in for the host core's anchor tag listener type.
package com.garvato.core.anchortag;

import com.garvato.core.ICoreClient;

/**
 * Listener type for anchor tag callbacks; notifyClients finds them by name (e.g. onAnchorImpressionComponentDismiss).
 */
public interface IAnchorTagClient extends ICoreClient {
}
