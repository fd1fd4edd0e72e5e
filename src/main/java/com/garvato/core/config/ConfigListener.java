package com.garvato.core.config;

/**
 * Told when a config has been updated from the server.
 */
public interface ConfigListener {
    void onUpdate(Config config);
}
