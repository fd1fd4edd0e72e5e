package com.garvato.core.plugincenter;

import com.garvato.core.ICoreClient;

/**
 * Listener type for plugin center callbacks; notifyClients finds them by name (e.g. addPluginView, removePluginView).
 */
public interface IPluginCenterClient extends ICoreClient {
}
