// Stand-in for the host's API registry, shared by the host and its plug-ins.
package com.yy.mobile.ylink.bridge;

import android.util.Log;

import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * APIs by the class they are asked for. A plug-in puts its own; the host's own APIs (its classes in this
 * package and below) are made on the first request.
 */
public class CoreApiManager {
    private static final String TAG = "CoreApiManager";
    private static final CoreApiManager instance = new CoreApiManager();

    private final Map<Class<?>, Object> apis = new ConcurrentHashMap<Class<?>, Object>();

    public static CoreApiManager getInstance() {
        return instance;
    }

    public <T> void putApi(Class<T> apiClass, T api) {
        apis.put(apiClass, api);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getApi(Class<T> apiClass) {
        Object api = apis.get(apiClass);
        if (api == null && apiClass.getName().startsWith(CoreApiManager.class.getPackage().getName() + ".")
                && !apiClass.isInterface() && !Modifier.isAbstract(apiClass.getModifiers())) {
            try {
                api = apiClass.newInstance();
                apis.put(apiClass, api);
            } catch (Exception e) {
                Log.e(TAG, "cannot make " + apiClass.getName(), e);
            }
        }
        return (T) api;
    }

    public boolean containsApi(Class<?> apiClass) {
        return getApi(apiClass) != null;
    }
}
