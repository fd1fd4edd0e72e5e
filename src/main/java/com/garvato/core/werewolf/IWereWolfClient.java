/*
 * Listener type that WereWolfCore notifies with werewolf status values.
 */
package com.garvato.core.werewolf;

import com.garvato.core.ICoreClient;

public interface IWereWolfClient extends ICoreClient {
}
