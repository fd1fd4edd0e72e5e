package com.yy.live.basic;

import com.yy.mobile.util.log.Logger2;

/**
 * Builds live modules by class name.
 */
public class LiveModuleManager {

    private static final String TAG = "LiveModuleManager";

    /**
     * @return a new module of the class, null when the class is no module or can't be built.
     */
    public static BasicModuleBase getModule(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            if (BasicModuleBase.class.isAssignableFrom(clazz)) {
                return (BasicModuleBase) clazz.newInstance();
            }
            Logger2.error(TAG, "not a module: " + className);
        } catch (Throwable t) {
            Logger2.error(TAG, "can't build module " + className + ": " + t);
        }
        return null;
    }
}
