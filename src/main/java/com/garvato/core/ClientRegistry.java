package com.garvato.core;

/**
 * Registers core implementations in CoreFactory for the callers that use this name.
 */
public class ClientRegistry {

    /** replace: whether a class already registered for the interface gives way to this one. */
    public static void registerCore(Class<?> coreInterface, Class<?> coreClass, boolean replace) {
        if (replace || !CoreFactory.hasRegisteredCoreClass(coreInterface)) {
            CoreFactory.registerCoreClass(coreInterface, coreClass);
        }
    }
}
