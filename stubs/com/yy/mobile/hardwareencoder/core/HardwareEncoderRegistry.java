// Stand-in for the media SDK's hardware encoder registry: keeps the provider registered for each encoder URI.
package com.yy.mobile.hardwareencoder.core;

import java.util.HashMap;
import java.util.Map;

public class HardwareEncoderRegistry {

    public interface ProviderCallback {
        long getUserId();
    }

    private static final Map<String, ProviderCallback> PROVIDERS = new HashMap<>();

    public static synchronized void register(String uri, ProviderCallback callback) {
        PROVIDERS.put(uri, callback);
    }
}
