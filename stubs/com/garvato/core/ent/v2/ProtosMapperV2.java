// Stand-in for the host's per-server protocol registry.
package com.garvato.core.ent.v2;

import android.util.Log;

import com.garvato.core.MobileServers;
import com.garvato.core.ent.protos.IEntProtocol;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps each registered message's (service, command) pair to its class, so that the transport can
 * turn incoming bytes back into a message. One mapper per server; ProtosMapper keeps the ent
 * server's.
 */
public class ProtosMapperV2 {
    private static final String TAG = "ProtosMapperV2";
    private static final Map<MobileServers, ProtosMapperV2> mappers = new EnumMap<>(MobileServers.class);
    private final Map<Long, Class<? extends IEntProtocol>> classes = new ConcurrentHashMap<>();

    public static synchronized ProtosMapperV2 getInstance(MobileServers server) {
        ProtosMapperV2 mapper = mappers.get(server);
        if (mapper == null) {
            mapper = new ProtosMapperV2();
            mappers.put(server, mapper);
        }
        return mapper;
    }

    public static ProtosMapperV2 forServer(MobileServers server) {
        return getInstance(server);
    }

    public static ProtosMapperV2 getMapper(MobileServers server) {
        return getInstance(server);
    }

    public static synchronized Collection<ProtosMapperV2> all() {
        return mappers.values();
    }

    private static long key(long service, long command) {
        return (service << 32) | command;
    }

    /** Creates a message of the class with its no-argument constructor. */
    public static <T extends IEntProtocol> T newProtocol(Class<T> cls) throws ReflectiveOperationException {
        Constructor<T> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    @SuppressWarnings("unchecked")
    public void registerProtos(Class<?>... protocols) {
        for (Class<?> cls : protocols) {
            try {
                IEntProtocol proto = newProtocol((Class<? extends IEntProtocol>) cls);
                classes.put(key(proto.getServiceId().longValue(), proto.getCommandId().longValue()), (Class<? extends IEntProtocol>) cls);
            } catch (ReflectiveOperationException | RuntimeException e) {
                Log.e(TAG, "cannot register " + cls, e);
            }
        }
    }

    public Class<? extends IEntProtocol> findProtocol(long service, long command) {
        return classes.get(key(service, command));
    }
}
