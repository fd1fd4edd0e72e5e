package com.yy.mobile.liveapi.user;

import com.garvato.core.ICoreClient;

/**
 * Listener type for user data query callbacks; notifyClients finds them by name (e.g. onQueryUserDataRsp).
 */
public interface IQueryUserDataClient extends ICoreClient {
}
