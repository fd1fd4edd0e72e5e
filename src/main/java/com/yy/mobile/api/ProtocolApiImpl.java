package com.yy.mobile.api;

import com.yy.mobile.liveapi.protocol.ProtocolApi;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the host's uint32 lists through the plug-in's ent connection: the type is the service and
 * the message carries the id and the values.
 */
public class ProtocolApiImpl extends ProtocolApi {

    @Override
    public void sendUint32List(long id, List<Uint32> values, int type) {
        Uint32ListReq req = new Uint32ListReq();
        req.service = new Uint32(type);
        req.id = new Uint32(id);
        if (values != null) {
            req.values.addAll(values);
        }
        ICoreManagerBase.getEntCore().sendEntRequest(req);
    }

    /**
     * The plug-in keeps no translation of result codes, so every code stands for itself.
     */
    @Override
    public int resolveCode(int type, int code) {
        return code;
    }

    /** The message sendUint32List sends. */
    public static class Uint32ListReq implements IEntProtocol {
        public static final Uint32 COMMAND = new Uint32(1);
        public Uint32 service = new Uint32(0);
        public Uint32 id = new Uint32(0);
        public List<Uint32> values = new ArrayList<Uint32>();

        @Override
        public Uint32 getServiceId() {
            return service;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(id);
            ProtoMapWriter.writeUint32List(writer, values);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            id = reader.readUint32();
            ProtoMapReader.readUint32List(reader, values);
        }
    }
}
