package com.garvato.core.pluginsconfig;

import com.garvato.core.AbstractBaseCore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the properties the plug-ins save for as long as the plug-in runs.
 */
public class PluginConfigCoreImpl extends AbstractBaseCore implements PluginConfigCore {

    private final Map<String, Object> properties = new ConcurrentHashMap<String, Object>();

    @Override
    public void saveValue(String key, Object value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    @Override
    public Object getPluginProperty(String key, Object defaultValue) {
        Object value = properties.get(key);
        return value != null ? value : defaultValue;
    }
}
