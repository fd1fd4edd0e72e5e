package com.yy.mobile.ui.actmedal.core;

import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Messages of the activity medal service: the medal a user shows (ShowedMedalReq -> ActMedalInfoRsp) and the medal
 * list of users (MedalListReq -> MedalListRsp). Lists of string maps go as a Uint32 count and the maps.
 */
public class ActMedalProtocol {

    public static class Service2 {
        public static final Uint32 ACT_MEDAL_SERVICE = new Uint32(3110);
    }

    public static class Command {
        public static final Uint32 SHOWED_MEDAL_REQ = new Uint32(1);
        public static final Uint32 ACT_MEDAL_INFO_RSP = new Uint32(2);
        public static final Uint32 MEDAL_LIST_REQ = new Uint32(3);
        public static final Uint32 MEDAL_LIST_RSP = new Uint32(4);
    }

    public static void init() {
        ProtosMapper.registerProtos(ShowedMedalReq.class, ActMedalInfoRsp.class, MedalListReq.class, MedalListRsp.class);
    }

    private static void writeMapList(ProtoWriter writer, List<Map<String, String>> list) {
        writer.writeUint32(new Uint32(list.size()));
        for (Map<String, String> map : list) {
            ProtoMapWriter.writeStringMap(writer, map);
        }
    }

    public static class ShowedMedalReq implements IEntProtocol {
        public List<Map<String, String>> params = new ArrayList<>();

        @Override
        public Uint32 getServiceId() {
            return Service2.ACT_MEDAL_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return Command.SHOWED_MEDAL_REQ;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writeMapList(writer, params);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoMapReader.readStringMapList(new ProtoReader(packet.getData()), params);
        }
    }

    public static class ActMedalInfoRsp implements IEntProtocol {
        public List<Map<String, String>> actMedalInfo = new ArrayList<>();

        @Override
        public Uint32 getServiceId() {
            return Service2.ACT_MEDAL_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return Command.ACT_MEDAL_INFO_RSP;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writeMapList(writer, actMedalInfo);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoMapReader.readStringMapList(new ProtoReader(packet.getData()), actMedalInfo);
        }
    }

    public static class MedalListReq implements IEntProtocol {
        public String source = "";
        public Uint32 pageIndex = new Uint32(0);
        public Uint32 pageSize = new Uint32(0);
        public List<Map<String, String>> queryList = new ArrayList<>();

        @Override
        public Uint32 getServiceId() {
            return Service2.ACT_MEDAL_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return Command.MEDAL_LIST_REQ;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(source);
            writer.writeUint32(pageIndex);
            writer.writeUint32(pageSize);
            writeMapList(writer, queryList);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            source = reader.readString();
            pageIndex = reader.readUint32();
            pageSize = reader.readUint32();
            ProtoMapReader.readStringMapList(reader, queryList);
        }
    }

    public static class MedalListRsp implements IEntProtocol {
        public Uint32 resultCode = new Uint32(0);
        public Uint32 actType = new Uint32(0);
        public Uint32 status = new Uint32(0);
        public List<Map<String, String>> medalList = new ArrayList<>();

        @Override
        public Uint32 getServiceId() {
            return Service2.ACT_MEDAL_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return Command.MEDAL_LIST_RSP;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(resultCode);
            writer.writeUint32(actType);
            writer.writeUint32(status);
            writeMapList(writer, medalList);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            resultCode = reader.readUint32();
            actType = reader.readUint32();
            status = reader.readUint32();
            ProtoMapReader.readStringMapList(reader, medalList);
        }

        @Override
        public String toString() {
            return "MedalListRsp{resultCode=" + resultCode + ", actType=" + actType + ", status=" + status
                    + ", medalList=" + medalList + '}';
        }
    }
}
