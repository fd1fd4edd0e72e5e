/*
 * Core contract that updates configuration from a string-to-string map and resets it.
 */
package com.yy.mobile.liveapi.config;

import com.garvato.core.IBaseCore;

import java.util.Map;

public interface ConfigApi extends IBaseCore {
    void updateConfig(Map<String, String> config);

    void reset();
}
