package com.garvato.core.pluginsconfig;

import com.garvato.core.IBaseCore;

/**
 * Properties the plug-ins set on the live room, read with a default.
 */
public interface PluginConfigCore extends IBaseCore {

    void saveValue(String key, Object value);

    /**
     * The value saved under the key, or the default when none was.
     */
    Object getPluginProperty(String key, Object defaultValue);
}
