package com.garvato.core.broadcast;

import com.garvato.core.IBaseCore;

/**
 * The server-wide broadcast core; it only listens and tells BroadcastClient.
 */
public interface BroadcastCoreApi extends IBaseCore {
}
