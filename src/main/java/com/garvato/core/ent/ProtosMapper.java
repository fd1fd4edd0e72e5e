package com.garvato.core.ent;

import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.ent.v2.ProtosMapperV2;

/**
 * The ent server's protocol registry: a message class is turned back from bytes only when it is
 * registered here (or with ProtosMapperV2 for another server).
 */
public class ProtosMapper {
    private static final ProtosMapperV2 entServer = new ProtosMapperV2();

    public static void registerProtos(Class<?>... protocols) {
        entServer.registerProtos(protocols);
    }

    public static void register(Class<?>... protocols) {
        registerProtos(protocols);
    }

    public static void registerProtocols(Class<?>... protocols) {
        registerProtos(protocols);
    }

    /** The registered class of a (service, command) pair, on the ent server or another one. */
    public static Class<? extends IEntProtocol> findProtocol(long service, long command) {
        Class<? extends IEntProtocol> cls = entServer.findProtocol(service, command);
        for (ProtosMapperV2 mapper : ProtosMapperV2.all()) {
            if (cls == null) {
                cls = mapper.findProtocol(service, command);
            }
        }
        return cls;
    }
}
