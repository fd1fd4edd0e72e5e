package com.garvato.core.ent;

import com.garvato.core.ICoreClient;

/**
 * Client of the service data channel: onSvcDataNotify(int appId, byte[] data).
 */
public interface ISvcDataClient extends ICoreClient {
}
