/*
 * Listener type that RichTopCoreImpl targets with notifyClients to deliver rank results.
 */
package com.yy.mobile.ui.richtop.core;

import com.garvato.core.ICoreClient;

public interface IRichTopClient extends ICoreClient {
}
