/*
 * Empty client interface for share broadcast events, adding nothing to ICoreClient.
 */
package com.yy.mobile.ui.sharebroadcast;

import com.garvato.core.ICoreClient;

public interface IShareBroadcastClient extends ICoreClient {
}
