package com.yy.mobile.ui.nobleSeat.core;

import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;
import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The noble seat list of a channel: the request for the seats, the list, and the uids whose seats are gone.
 * A seat is its uid, noble grade, honour and extras.
 */
public class NobleSeatData {

    public static class ServiceType {
        public static final Uint32 SERVICE_ID = new Uint32(8810);
    }

    public static class UriType {
        public static final Uint32 NOBLE_LIST_REQ = new Uint32(1);
        public static final Uint32 NOBLE_LIST_RSP = new Uint32(2);
        public static final Uint32 NOBLE_REMOVE_RSP = new Uint32(3);
    }

    public static void init() {
        ProtosMapper.registerProtos(NobleListRsp.class, NobleRemoveRsp.class);
    }

    public static class NobleSeatItem implements Marshallable {
        public Uint32 uid = new Uint32(0);
        /** The noble level (1 the highest). */
        public Uint32 grade = new Uint32(0);
        /** The seat's honour, which orders seats of one grade and value. */
        public Uint32 honour = new Uint32(0);
        /** "icon", "iconIndex", "hasSeat", "productTotalValues". */
        public Map<String, String> extras = new HashMap<>();

        @Override
        public void marshall(ProtoWriter writer) {
            writer.writeUint32(uid);
            writer.writeUint32(grade);
            writer.writeUint32(honour);
            ProtoMapWriter.writeStringMap(writer, extras);
        }

        @Override
        public void unmarshall(ProtoReader reader) {
            uid = reader.readUint32();
            grade = reader.readUint32();
            honour = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extras);
        }

        @Override
        public String toString() {
            return "NobleSeatItem{uid=" + uid + ", grade=" + grade + ", honour=" + honour + ", extras=" + extras + '}';
        }
    }

    /** uid (the channel), then the params (offset, limit). */
    public static class NobleListReq implements IEntProtocol {
        public Uint32 uid = new Uint32(0);
        public Map<String, String> params = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return ServiceType.SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return UriType.NOBLE_LIST_REQ;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            ProtoMapWriter.writeStringMap(writer, params);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
        }
    }

    /** The seats. */
    public static class NobleListRsp implements IEntProtocol {
        public Vector<NobleSeatItem> nobleList = new Vector<>();

        @Override
        public Uint32 getServiceId() {
            return ServiceType.SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return UriType.NOBLE_LIST_RSP;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeMarshallableList(writer, nobleList);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoMapReader.readMarshallableList(new ProtoReader(packet.getData()), nobleList, NobleSeatItem.class);
        }
    }

    /** The uids whose seats are gone. */
    public static class NobleRemoveRsp implements IEntProtocol {
        public Vector<Uint32> removedInfo = new Vector<>();

        @Override
        public Uint32 getServiceId() {
            return ServiceType.SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return UriType.NOBLE_REMOVE_RSP;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeUint32List(writer, removedInfo);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoMapReader.readUint32List(new ProtoReader(packet.getData()), removedInfo);
        }
    }
}
