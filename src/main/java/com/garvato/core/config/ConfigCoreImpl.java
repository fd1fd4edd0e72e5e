package com.garvato.core.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.HttpRequestParams;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.UrlSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one instance of each config class, fetched from the config server whenever it is asked for before the server
 * has answered, and updates it from there on request. The server answers
 * {"configs":{...},"extendConfigs":{...}} for the config's Max group and key.
 */
public class ConfigCoreImpl extends AbstractBaseCore implements IConfigCore {

    static final String CONFIG_URL = UrlSettings.DATA_BASE_URL + "/bss/config";

    private final Map<Class<?>, BaseConfig> configs = new HashMap<Class<?>, BaseConfig>();
    private final Set<Class<?>> updated = new HashSet<Class<?>>();

    @Override
    public synchronized <T extends BaseConfig> T getConfig(Class<T> configClass) {
        BaseConfig config = configs.get(configClass);
        if (config == null) {
            try {
                config = configClass.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("Cannot create config " + configClass, e);
            }
            configs.put(configClass, config);
        }
        if (!updated.contains(configClass)) {
            updateConfig(config);
        }
        return configClass.cast(config);
    }

    @Override
    public synchronized <T extends BaseConfig> T getCachedConfig(Class<T> configClass) {
        return updated.contains(configClass) ? getConfig(configClass) : null;
    }

    @Override
    public void updateConfig(final BaseConfig config) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("max", String.valueOf(config.getMaxType()));
        params.put("min", config.getConfigKey());
        HttpRequestManager.getInstance().submitRequest(CONFIG_URL, params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                JsonObject json = new JsonParser().parse(response).getAsJsonObject();
                synchronized (ConfigCoreImpl.this) {
                    updated.add(config.getClass());
                }
                config.update(toMap(json.get("configs")), toMap(json.get("extendConfigs")));
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                Logger2.error(ConfigCoreImpl.this, "updateConfig " + config.getConfigKey() + " failed: " + error);
            }
        });
    }

    private static Map<String, String> toMap(JsonElement element) {
        Map<String, String> map = new HashMap<String, String>();
        if (element != null && element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return map;
    }
}
