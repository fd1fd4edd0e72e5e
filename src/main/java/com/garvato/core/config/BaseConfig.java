package com.garvato.core.config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A config with listeners. IConfigCore keeps one instance per class and fills it from the server.
 */
public abstract class BaseConfig implements Config {

    private final List<ConfigListener> listeners = new CopyOnWriteArrayList<ConfigListener>();

    public void addListener(ConfigListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Parses new values into the data and tells the listeners.
     */
    public void update(Map<String, String> configs, Map<String, String> extendConfigs) {
        getConfigData().parse(configs, extendConfigs);
        for (ConfigListener listener : listeners) {
            listener.onUpdate(this);
        }
    }
}
