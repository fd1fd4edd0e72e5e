package com.garvato.core.broadcast;

import com.garvato.core.ICoreClient;

/**
 * <p> 广播回调接口 </p>
 */
public interface BroadcastClient extends ICoreClient {
}
