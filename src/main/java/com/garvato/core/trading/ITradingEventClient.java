/*
 * Client-side callback interface for trading events, adding nothing beyond ICoreClient.
 */
package com.garvato.core.trading;

import com.garvato.core.ICoreClient;

public interface ITradingEventClient extends ICoreClient {


}
