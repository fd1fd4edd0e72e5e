package com.garvato.core.jsonp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The YYP message class that carries each JSONP message class.
 */
public class EntJSONPManager {
    private static final EntJSONPManager instance = new EntJSONPManager();
    private final Map<Class<?>, Class<? extends ISupportJSONPProtocol>> carriers = new ConcurrentHashMap<>();

    public static EntJSONPManager getInstance() {
        return instance;
    }

    public void register(Class<?> jsonpClass, Class<? extends ISupportJSONPProtocol> carrier) {
        carriers.put(jsonpClass, carrier);
    }

    public Class<? extends ISupportJSONPProtocol> getEntProtocol(IEntJSONPProtocol protocol) {
        return carriers.get(protocol.getClass());
    }
}
