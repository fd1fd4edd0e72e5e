package com.garvato.core.sticker;

import com.garvato.core.ICoreClient;

/**
 * Listener type that notifyClients targets; its callbacks are found by method name.
 */
public interface EmotionUpdateProgressClient extends ICoreClient {}
