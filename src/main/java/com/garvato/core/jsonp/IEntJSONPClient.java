package com.garvato.core.jsonp;

import com.garvato.core.ICoreClient;

/**
 * Client of received JSONP messages: onReceiveJSONP(IEntJSONPProtocol).
 */
public interface IEntJSONPClient extends ICoreClient {
}
