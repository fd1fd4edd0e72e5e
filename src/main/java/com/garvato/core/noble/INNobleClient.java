package com.garvato.core.noble;

import com.garvato.core.ICoreClient;

/**
 * Listener type for noble v2 callbacks; notifyClients finds them by name (e.g. onNobleEnterBroadCast, onNobleV2TypeRsp).
 */
public interface INNobleClient extends ICoreClient {
}
