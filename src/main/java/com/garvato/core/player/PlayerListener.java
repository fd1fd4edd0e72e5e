/*
 * Callbacks a player raises on start, stop, item change, and invalid source; the last two default
 * to nothing.
 */
package com.garvato.core.player;

public interface PlayerListener {

    void onPlayStarted();

    void onPlayStopped();

    void onItemChanged(PlayItem item);

    void onSourceInvalid();

    void onPlayComplete();

    default void onSuccess() { }
    default void onFailure() { }
}
