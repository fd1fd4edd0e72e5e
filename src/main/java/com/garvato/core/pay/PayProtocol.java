package com.garvato.core.pay;

import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint8;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Balance queries of the pay service: red diamonds, and the money of the given types. A reply holds
 * one map per money item (1 type, 2 amount, 3 name, 4 date, 5 and 6 extras).
 */
public class PayProtocol {

    public static void init() {
        ProtosMapper.registerProtos(RedDiamodQueryReq.class, RedDiamodQueryRsp.class, MoneyQueryReq.class, MoneyQueryRsp.class);
    }

    public static class ServiceNames {
        public static final Uint32 PAY_SERVICE = new Uint32(8840);
    }

    public static class CommandNames {
        public static final Uint32 RED_DIAMOD_QUERY_REQ = new Uint32(1);
        public static final Uint32 RED_DIAMOD_QUERY_RSP = new Uint32(2);
        public static final Uint32 MONEY_QUERY_REQ = new Uint32(3);
        public static final Uint32 MONEY_QUERY_RSP = new Uint32(4);
    }

    public static class RedDiamodQueryReq implements IEntProtocol {
        public Uint32 uid = new Uint32(0);
        public Uint8 type = new Uint8(0);
        public String source = "";

        @Override
        public Uint32 getServiceId() {
            return ServiceNames.PAY_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return CommandNames.RED_DIAMOD_QUERY_REQ;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            writer.writeUint8(type);
            writer.writeString(source);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            uid = reader.readUint32();
            type = reader.readUint8();
            source = reader.readString();
        }
    }

    public static class MoneyQueryReq implements IEntProtocol {
        public static final Uint32 MAX = ServiceNames.PAY_SERVICE;
        public static final Uint32 MIN = CommandNames.MONEY_QUERY_REQ;
        public Uint32 uid = new Uint32(0);
        public Uint8 type = new Uint8(0);
        public String source = "";
        public List<Uint32> types = new ArrayList<Uint32>();

        @Override
        public Uint32 getServiceId() {
            return MAX;
        }

        @Override
        public Uint32 getCommandId() {
            return MIN;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            writer.writeUint8(type);
            writer.writeString(source);
            ProtoMapWriter.writeUint32List(writer, types);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            uid = reader.readUint32();
            type = reader.readUint8();
            source = reader.readString();
            ProtoMapReader.readUint32List(reader, types);
        }
    }

    /** Code 0 is success; items and extra follow. */
    public static class QueryRsp implements IEntProtocol {
        public Uint32 code = new Uint32(0);
        public List<Map<Uint32, String>> items = new ArrayList<Map<Uint32, String>>();
        public Map<String, String> extra = new HashMap<String, String>();
        private final Uint32 command;

        QueryRsp(Uint32 command) {
            this.command = command;
        }

        @Override
        public Uint32 getServiceId() {
            return ServiceNames.PAY_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return command;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(code);
            writer.writeUint32(new Uint32(items.size()));
            for (Map<Uint32, String> item : items) {
                writer.writeUint32(new Uint32(item.size()));
                for (Map.Entry<Uint32, String> entry : item.entrySet()) {
                    writer.writeUint32(entry.getKey());
                    writer.writeString(entry.getValue());
                }
            }
            ProtoMapWriter.writeStringMap(writer, extra);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            code = reader.readUint32();
            ProtoMapReader.readUint32StringMapList(reader, items);
            ProtoMapReader.readStringMap(reader, extra);
        }
    }

    public static class RedDiamodQueryRsp extends QueryRsp {
        public RedDiamodQueryRsp() {
            super(CommandNames.RED_DIAMOD_QUERY_RSP);
        }
    }

    public static class MoneyQueryRsp extends QueryRsp {
        public MoneyQueryRsp() {
            super(CommandNames.MONEY_QUERY_RSP);
        }
    }
}
