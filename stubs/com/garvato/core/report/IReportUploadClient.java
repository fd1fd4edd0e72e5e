// Stand-in for the host core's report upload listener type.
package com.garvato.core.report;

import com.garvato.core.ICoreClient;

/**
 * Listener type for report upload callbacks; notifyClients finds them by name (e.g. onUploadFail, onUploadSuccess).
 */
public interface IReportUploadClient extends ICoreClient {
}
