// Stand-in for the host framework's client marker of the same name.
package com.garvato.core.user;

import com.garvato.core.ICoreClient;

/**
 * Listener type that notifyClients targets; its callbacks are found by method name.
 */
public interface IUserClient extends ICoreClient {}
