package com.garvato.core.doubledevice;

import com.garvato.core.ICoreClient;

/**
 * Listener type that notifyClients targets; its callbacks are found by method name.
 */
public interface IDoubleDeviceClient extends ICoreClient {}
