package com.garvato.core.jsonp;

/**
 * A JSONP message: sent as JSON inside a YYP message (ISupportJSONPProtocol), addressed by its uri.
 */
public interface IEntJSONPProtocol {
    String getUri();
}
