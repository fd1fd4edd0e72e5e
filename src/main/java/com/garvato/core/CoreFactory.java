package com.garvato.core;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * The one registry of cores: an interface is registered with the class that implements it, and the first lookup
 * builds that class with its public no-arg constructor. Every interface registered with one class gets the same
 * instance; a concrete class that is not registered is built as it is. An interface nobody registered (a host core
 * the host has not handed in) gives null, as its callers expect.
 */
public class CoreFactory {
    private static final String TAG = "CoreFactory";
    private static final Map<Class<?>, Class<?>> coreClasses = new HashMap<Class<?>, Class<?>>();
    private static final Map<Class<?>, Object> cores = new HashMap<Class<?>, Object>();

    public static synchronized void registerCoreClass(Class<?> coreInterface, Class<?> coreClass) {
        coreClasses.put(coreInterface, coreClass);
    }

    public static synchronized boolean hasRegisteredCoreClass(Class<?> coreInterface) {
        return coreClasses.containsKey(coreInterface);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getCore(Class<T> coreInterface) {
        Class<?> coreClass = coreClasses.get(coreInterface);
        if (coreClass == null) {
            if (coreInterface.isInterface() || Modifier.isAbstract(coreInterface.getModifiers())) {
                Log.w(TAG, "No registered core class for: " + coreInterface.getName());
                return null;
            }
            coreClass = coreInterface;
        }
        Object core = cores.get(coreClass);
        if (core == null) {
            // On failure nothing is cached, so the next lookup tries again.
            try {
                Constructor<?> constructor = coreClass.getDeclaredConstructor();
                // A core with a private constructor is a singleton that hands out its one instance.
                core = Modifier.isPrivate(constructor.getModifiers())
                        ? coreClass.getMethod("getInstance").invoke(null) : constructor.newInstance();
            } catch (Throwable e) {
                Log.e(TAG, "newInstance() failed for: " + coreClass.getName(), e);
                return null;
            }
            cores.put(coreClass, core);
        }
        return (T) core;
    }
}
