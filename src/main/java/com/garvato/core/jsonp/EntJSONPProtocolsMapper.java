package com.garvato.core.jsonp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The JSONP message class of each uri, for decoding a received JSONP message's data.
 */
public class EntJSONPProtocolsMapper {
    private static final Map<String, Class<?>> classes = new ConcurrentHashMap<>();

    /** Registers each class under the uri that an instance of it returns. */
    public static void register(Class<?>[] protocols) {
        for (Class<?> cls : protocols) {
            try {
                Object protocol = cls.newInstance();
                if (protocol instanceof IEntJSONPProtocol) {
                    classes.put(((IEntJSONPProtocol) protocol).getUri(), cls);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot register " + cls, e);
            }
        }
    }

    public static Class<?> getProtocolClass(String uri) {
        return uri == null ? null : classes.get(uri);
    }
}
