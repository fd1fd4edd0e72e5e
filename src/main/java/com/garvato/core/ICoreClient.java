package com.garvato.core;

/**
 * Marker of the client interfaces that name a group of core events (see CoreEvent).
 */
public interface ICoreClient {
}
