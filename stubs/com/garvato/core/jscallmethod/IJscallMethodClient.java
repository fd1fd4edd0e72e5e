// Stand-in for the host core's JS call listener type.
package com.garvato.core.jscallmethod;

import com.garvato.core.ICoreClient;

/**
 * Listener type for JS call callbacks; notifyClients finds them by name (e.g. ys_showTopWebView, ys_closeTopWebView).
 */
public interface IJscallMethodClient extends ICoreClient {
}
