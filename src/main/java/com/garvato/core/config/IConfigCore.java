package com.garvato.core.config;

import com.garvato.core.IBaseCore;

/**
 * The server configs: one instance per config class, updated on request.
 */
public interface IConfigCore extends IBaseCore {

    /**
     * The config of that class, fetched while the server has not answered it; its data keeps its defaults until the
     * answer arrives.
     */
    <T extends BaseConfig> T getConfig(Class<T> configClass);

    /**
     * The config of that class once the server has sent its values, else null.
     */
    <T extends BaseConfig> T getCachedConfig(Class<T> configClass);

    /**
     * Asks the server for the config's current values.
     */
    void updateConfig(BaseConfig config);
}
