package com.garvato.core.noble;

import com.garvato.core.ICoreClient;

/**
 * Listener type for noble identity callbacks; notifyClients finds them by name (e.g. updataSuperSeatView, onEmotionNotUse).
 */
public interface IEntIdentityClient extends ICoreClient {
}
