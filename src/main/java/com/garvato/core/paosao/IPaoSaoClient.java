package com.garvato.core.paosao;

import com.garvato.core.ICoreClient;

/**
 * Listener type for fan group callbacks; notifyClients finds them by name (e.g. onPaoSaoWishEnterChannel).
 */
public interface IPaoSaoClient extends ICoreClient {
}
