// Stand-in for the host's router (ARouter) with its plug-in members.
package com.alibaba.android.arouter.launcher;

import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.PluginInitalizer;
import com.alibaba.android.arouter.facade.template.IPluginInitalizer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pages by route path. A plug-in's route table is the class com.alibaba.android.arouter.routes.PluginRoutes of
 * the plug-in (the router's build step writes it from the @Route pages); inject puts it into the fields marked
 * @PluginInitalizer, and addPluginRouteMap adds its routes.
 */
public class ARouter {
    private static final String TAG = "ARouter";
    private static final String PLUGIN_ROUTES = "com.alibaba.android.arouter.routes.PluginRoutes";
    private static final ARouter instance = new ARouter();

    private final Map<String, Class<?>> routes = new ConcurrentHashMap<String, Class<?>>();

    public static ARouter getInstance() {
        return instance;
    }

    public void inject(Object target) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getAnnotation(PluginInitalizer.class) == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, Class.forName(PLUGIN_ROUTES, true, target.getClass().getClassLoader()).newInstance());
                } catch (Exception e) {
                    Log.e(TAG, "no route table for " + target.getClass().getName(), e);
                }
            }
        }
    }

    public void addPluginRouteMap(IPluginInitalizer initalizer) {
        if (initalizer != null) {
            initalizer.loadInto(routes);
        }
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    public Class<?> getPage(String path) {
        return routes.get(path);
    }
}
