/*
 * Singleton hub that keeps at most one ELCore per class and fans each received ent protocol out to
 * all of them. Constructing it registers the service class with CoreFactory once and adds the
 * adapter as a core client, which is how onReceive is reached; clearCores drops every core and
 * removes that registration. Outgoing requests are forwarded to the shared ent core, with or
 * without extra headers.
 */
package com.yy.live.entcore;

import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint16;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntNoRetryPolicy;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;

import java.lang.reflect.Modifier;
import java.util.Map;

public final class ELCoreAdapter extends AbstractBaseCore implements ELCoreService {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ELCoreAdapter instance;
    /**
     * Keyed by class, so two instances of the same class cannot both be registered.
     */
    private ArrayMap<Class<? extends ELCore>, ELCore> cores = new ArrayMap();

    private ELCoreAdapter() {
        registerWithFactory();
    }

    public static ELCoreAdapter getInstance() {
        if (instance == null) {
            instance = new ELCoreAdapter();
        }
        return instance;
    }

    public void registerWithFactory() {
        // The class mapping is registered only if absent, but the adapter is added as a client on
        // every call.
        if (!CoreFactory.hasRegisteredCoreClass(ELCoreService.class)) {
            CoreFactory.registerCoreClass(ELCoreService.class, ELCoreAdapter.class);
        }
        ICoreManagerBase.addClient(this);
    }

    public static void registerEventBus(Object handler) {
        ICoreManagerBase.addClient(handler);
    }

    public static void unregisterEventBus(Object handler) {
        ICoreManagerBase.removeClient(handler);
    }

    /**
     * After this the adapter gets no onReceive events until registerWithFactory runs again; the
     * singleton instance itself is kept.
     */
    public void clearCores() {
        cores.clear();
        ICoreManagerBase.removeClient(this);
    }

    public void addCore(ELCore core) {
        if (core == null) {
            Log.d("EntLive", "ELCoreAdapter addCore core is null");
            return;
        }
        // Keyed by the runtime class; a second core of the same class is ignored and the first one
        // kept.
        if (cores.get(core.getClass()) != null) {
            Log.d("EntLive", "ELCoreAdapter addCore core had been add");
            return;
        }
        cores.put(core.getClass(), core);
    }

    /**
     * Returns a cached core, or for a concrete class builds one with its no-arg constructor and
     * caches it. Interfaces and abstract classes not in the map throw IllegalArgumentException; a
     * null class, or a constructor that throws, yields null and caches nothing.
     */
    public ELCore getCore(Class<? extends ELCore> clzz) {
        ELCore core = null;
        if (clzz == null) {
            Log.d("EntLive", "ELCoreAdapter getCore clzz is null");
            core = null;
        } else if (this.cores.containsKey(clzz)) {
            core = this.cores.get(clzz);
        } else {
            if (clzz.isInterface()) {
                Logger2.error("EntLive", "No registered core class for: " + clzz.getName());
                throw new IllegalArgumentException("No registered core class for: " + clzz.getName());
            } else if (Modifier.isAbstract(clzz.getModifiers())) {
                Logger2.error("EntLive", "Not interface core class for: " + clzz.getName());
                throw new IllegalArgumentException("Not interface core class for: " + clzz.getName());
            } else {
                try {
                    core = (ELCore) clzz.newInstance();
                } catch (Throwable e) {
                    Logger2.errorWithThrowable("CoreFactory", "newInstance() failed for: " + clzz.getName(), e);
                }
                if (core != null) {
                    this.cores.put(clzz, core);
                    if (!Logger2.isDebugDisabled()) {
                        StringBuilder message = new StringBuilder().append(clzz.getName()).append(" created: ");
                        String className = clzz != null ? clzz.getName() : clzz.getName();
                        Logger2.debug("CoreFactory", message.append(className).toString());
                    }
                }
            }
        }

        return core;
    }

    public void removeCore(ELCore core) {
        if (core == null) {
            Log.d("EntLive", "ELCoreAdapter removeCore core is null");
        } else {
            // Removal is by runtime class, so it drops whichever core of that class is stored,
            // even if it is not this instance.
            cores.remove(core.getClass());
        }
    }

    @Override
    public String sendEntRequest(IEntProtocol request) {
        Log.d("EntLive", "ELCoreAdapter sendEntRequest MaxType=" + request.getMaxType() + " MinType=" + request.getMinType());
        // Returns the ent core's result unchanged.
        return ICoreManagerBase.getEntCore().sendEntRequest(request);
    }

    @Override
    public String sendEntRequest(IEntProtocol request, Map<Uint16, String> headerExtend) {
        Log.d("EntLive", "ELCoreAdapter sendEntRequest with headerExtend MaxType=" + request.getMaxType() + " MinType=" + request.getMinType());
        // This overload sends with a no-retry policy.
        return ICoreManagerBase.getEntCore().sendEntRequestWithPolicy(request, new EntNoRetryPolicy(), headerExtend);
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol protocol) {
        // A null protocol is dropped; otherwise every stored core gets it, in map iteration order.
        if (protocol != null) {
            Log.d("EntLive", "ELCoreAdapter Protocol MaxType=" + protocol.getMaxType() + " MinType=" + protocol.getMinType());
            for (Map.Entry<Class<? extends ELCore>, ELCore> client : this.cores.entrySet()) {
                Log.d("EntLive", "onReceive client Key = " + client.getKey() + ", Value = " + client.getValue());
                ELCore core = client.getValue();
                if (core != null) {
                    core.onEntProtocol(protocol);
                }
            }
        }
    }
}
