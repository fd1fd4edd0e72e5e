package com.garvato.core.ent;

import com.garvato.core.ICoreClient;

/**
 * Client of the ent transport: onReceive(IEntProtocol), onReceiveWithContext(IEntProtocol,
 * EntContextV2), onError(IEntProtocol, EntError) and onSvcConnectChange(SvcConnectState).
 */
public interface IEntClient extends ICoreClient {
    enum SvcConnectState {
        STATE_INIT,
        STATE_READY
    }
}
