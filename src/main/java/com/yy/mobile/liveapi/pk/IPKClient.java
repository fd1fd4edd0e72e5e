package com.yy.mobile.liveapi.pk;

import com.garvato.core.ICoreClient;

/**
 * Listener type for PK callbacks; notifyClients finds them by name (e.g. hidHotGiftGuid, crownInfoNotify).
 */
public interface IPKClient extends ICoreClient {
}
