package com.yy.mobile.ui.streamlight.core;

import com.garvato.core.ICoreClient;

/**
 * Listener type for stream-light events; notifyClients finds them by name (e.g. playStreamLightInfo).
 */
public interface IStreamLightClient extends ICoreClient {
}
