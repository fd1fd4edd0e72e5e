/*
 * Defines the wire format of the common broadcast packet and registers it with ProtosMapper.
 * CommonBroadcastProtocol reports service 2013 and command 56 from the two holder classes. decode
 * fills url, jsonStr and params from the packet data, while encode does nothing, so the type only
 * ever gets read. BroadcastCore's constructor calls registerProtocols.
 */
package com.yy.mobile.ui.tempbroadcast.core;

import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

public class BroadcastProtocols {
    public static void registerProtocols() {
        ProtosMapper.registerProtos(
                CommonBroadcastProtocol.class
        );
    }

    public static class CommonBroadcastProtocol implements IEntProtocol {
        /**
         *  顶导公告 ：二级动态适配Header：
         *  serviceic type = 2013
         *  subsersvice type =56
         */
        public static final Uint32 SERVICE_TYPE = BroadcastServiceType.SERVICE_ID;
        public static final Uint32 SUB_TYPE = CommonBroadcastCommand.COMMAND_TYPE;
        /**
         * Both strings start empty, so they are non-null even before decode runs.
         */
        public String url = "";
        public String jsonStr = "";

        public Map<String, String> params = new HashMap<>();

        @Override
        public void encode(ProtoPacket packet) {
            // 不需要实现
        }

        @Override
        public void decode(ProtoPacket packet) {
            // Fields are read in a fixed order, two strings and then a string map, so reordering
            // these reads breaks parsing of incoming packets.
            ProtoReader reader = new ProtoReader(packet.getData());
            url = reader.readString();
            jsonStr = reader.readString();
            ProtoMapReader.readStringMap(reader, params);
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_TYPE;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_TYPE;
        }
    }

    public static final class BroadcastServiceType {
        /**
         * A shared instance: SERVICE_TYPE points to this same object, which lets BroadcastCore
         * compare by reference.
         */
        public static final Uint32 SERVICE_ID = new Uint32(2013);
    }

    public static class CommonBroadcastCommand {
        public static final Uint32 COMMAND_TYPE = new Uint32(56);

    }
}
