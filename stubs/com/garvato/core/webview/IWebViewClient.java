// Stand-in for the host core's web view listener type.
package com.garvato.core.webview;

import com.garvato.core.ICoreClient;

/**
 * Listener type for web view callbacks; notifyClients finds them by name (e.g. closeActWindow, hadActWebViewComponentReady).
 */
public interface IWebViewClient extends ICoreClient {
}
