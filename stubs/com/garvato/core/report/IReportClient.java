// Stand-in for the host core's report listener type.
package com.garvato.core.report;

import com.garvato.core.ICoreClient;

/**
 * Listener type for report callbacks; notifyClients finds them by name (e.g. onReport).
 */
public interface IReportClient extends ICoreClient {
}
