/*
 * Defines the wire messages for asking a channel which users are on the mic, and for reading the
 * server's answer or a pushed update. registerProtocols hands the query request, query response
 * and push classes to ProtosMapper; all three return one shared service id and differ only by URI.
 * The request writes its fields into a packet body. The response and the push read their body in a
 * fixed order into a list of MicInfoMarshall entries (uid, then nick) and a string map. Each value
 * of that string map is then parsed again as bytes into a NobleInfoStruct and stored in
 * nobleInfoMap under the same key.
 */
package com.garvato.core.channel.micinfo;

import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Support MicInfoCore protocols.
 */
public class MicInfoProtocols {

    public static void registerProtocols() {
        ProtosMapper.registerProtos(new Class[]{QueryMicInfoReq.class, QueryMicInfoRsp.class, MicInfoPush.class});
    }

    public static final class MicInfoServiceIds {
        /**
         * Every message class below returns this value from getServiceId, so only the URI tells
         * the three messages apart.
         */
        public static final Uint32 SERVICE_ID = new Uint32(0xc26L);
    }

    public static class MicInfoUris {
        /**
         * The request and response URIs form a pair; each message returns its own URI from
         * getCommandId.
         */
        public static final Uint32 QUERY_MIC_INFO_REQ_URI = new Uint32(0xFAL);
        public static final Uint32 QUERY_MIC_INFO_RSP_URI = new Uint32(0xFBL);

        // 推送队列信息
        public static final Uint32 PUSH_MIC_INFO_URI = new Uint32(0xFCL);

        public static final Uint32 EXT_URI_1 = new Uint32(0x12eL);
        public static final Uint32 EXT_URI_2 = new Uint32(0x12fL);
    }

    /**
     * Holds the Uint32-to-String map parsed from a single extendInfo value; only unmarshall reads
     * data into it.
     */
    public static class NobleInfoStruct implements Marshallable {
        public Map<Uint32, String> nobleInfoMap = new HashMap<>();

        @Override
        public void marshall(ProtoWriter writer) {

        }

        @Override
        public void unmarshall(ProtoReader reader) {
            // The existing map is passed for the reader to fill, so entries land in nobleInfoMap
            // rather than replacing the field.
            ProtoMapReader.readUint32StringMap(reader, nobleInfoMap);
        }

        @Override
        public String toString() {
            return "NobleInfoStruct{" +
                    "nobleInfoStructMap=" + nobleInfoMap +
                    '}';
        }
    }

    /**
     * One user in the mic list as read from the wire, a uid followed by a nick.
     */
    public static class MicInfoMarshall implements Marshallable {

        public Uint32 uid = new Uint32(0);
        public String nick = "";

        public MicInfoMarshall() {
            // Copying from itself assigns each field to itself, so a new instance keeps uid 0 and
            // an empty nick.
            copyFrom(this);
        }

        /**
         * Copies references, not values, so both objects then share the same Uint32 and String; a
         * null argument leaves this object unchanged.
         */
        public void copyFrom(MicInfoMarshall other) {
            if (other != null) {
                this.uid = other.uid;
                this.nick = other.nick;
            }
        }

        public void reset() {
            // Assigns a fresh Uint32 instead of changing the current one, so another instance that
            // shares it through copyFrom keeps its uid.
            this.uid = new Uint32(0);
            this.nick = "";
        }

        public long getUid() {
            return uid.longValue();
        }

        public String getNick() {
            return nick;
        }

        @Override
        public void marshall(ProtoWriter writer) {

        }

        @Override
        public void unmarshall(ProtoReader reader) {
            // Read order must match the body layout: the uid comes first and the nick follows it
            // directly.
            this.uid = reader.popUint32();
            this.nick = reader.popString();
        }

        @Override
        public String toString() {
            return "MicInfoMarshall{" +
                    "uid=" + uid +
                    ", nick='" + nick + '\'' +
                    '}';
        }
    }

    /**
     * 请求快速查询麦上用户基本信息的数据
     */
    public static class QueryMicInfoReq implements IEntProtocol {
        /**
         * Request sent to ask for the users on the mic of the channel pair topCid and subCid.
         */
        public static final Uint32 SERVICE_ID = MicInfoServiceIds.SERVICE_ID;
        public static final Uint32 URI = MicInfoUris.QUERY_MIC_INFO_REQ_URI;

        public Uint32 topCid = new Uint32(0);
        public Uint32 subCid = new Uint32(0);
        public Uint32 size = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return URI;
        }

        @Override
        public void encode(ProtoPacket outPacket) {
            // Body layout is topCid, subCid, size and then the extendInfo string map; the response
            // and push parsers expect a layout with the same leading ids.
            ProtoWriter writer = new ProtoWriter();
            writer.pushUint32(this.topCid);
            writer.pushUint32(this.subCid);
            writer.pushUint32(this.size);
            ProtoMapWriter.writeStringMap(writer, this.extendInfo);
            // The encoded bytes become the whole packet body.
            outPacket.setBody(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket inPacket) {

        }

        @Override
        public String toString() {
            return "QueryMicInfoReq{" +
                    "topCid=" + topCid +
                    ", subCid=" + subCid +
                    ", size=" + size +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }

    /**
     * Server-pushed mic list; unlike QueryMicInfoRsp its body carries no result or size field.
     */
    public static class MicInfoPush implements IEntProtocol {
        public static final Uint32 SERVICE_ID = MicInfoServiceIds.SERVICE_ID;
        public static final Uint32 URI = MicInfoUris.PUSH_MIC_INFO_URI;
        public Uint32 topCid = new Uint32(0);
        public Uint32 subCid = new Uint32(0);
        public LinkedList<MicInfoMarshall> micQueueList = new LinkedList<>();
        public Map<String, String> extendInfo = new HashMap<>();
        public Map<String,NobleInfoStruct> nobleInfoMap = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return URI;
        }

        @Override
        public void encode(ProtoPacket outPacket) {

        }

        @Override
        public void decode(ProtoPacket inPacket) {
            // Reads in body order: topCid, subCid, the mic list and then extendInfo; reading out
            // of order would shift every later field.
            ProtoReader reader = new ProtoReader(inPacket.getBody());
            this.topCid = reader.popUint32();
            this.subCid = reader.popUint32();
            ProtoMapReader.readMarshallableList(reader, this.micQueueList, MicInfoMarshall.class);
            ProtoMapReader.readStringMap(reader, this.extendInfo);
            // Runs only after extendInfo is filled, because nobleInfoMap is built from those
            // pairs.
            parseNobleInfo(extendInfo);
        }

        /**
         * Treats every value in the map as marshalled bytes. An empty map adds nothing. A null
         * value makes getBytes throw a NullPointerException.
         */
        public void parseNobleInfo(Map<String, String> extendInfo) {
            for (Map.Entry<String, String> entry : extendInfo.entrySet()) {
                NobleInfoStruct nobleInfoStruct = new NobleInfoStruct();
                // String.getBytes() encodes with the platform default charset, and those bytes are
                // what the reader parses.
                ProtoReader protoReader = new ProtoReader(entry.getValue().getBytes());
                nobleInfoStruct.unmarshall(protoReader);
                // Entries already in nobleInfoMap are kept, and a struct with the same key
                // replaces the earlier one.
                nobleInfoMap.put(entry.getKey(), nobleInfoStruct);
            }
        }

    }

    /**
     * 收到快速查询麦上用户基本信息的数据
     */
    public static class QueryMicInfoRsp implements IEntProtocol {
        /**
         * Server answer to QueryMicInfoReq, carrying a result code and the size before the mic
         * list.
         */
        public static final Uint32 SERVICE_ID = MicInfoServiceIds.SERVICE_ID;
        public static final Uint32 URI = MicInfoUris.QUERY_MIC_INFO_RSP_URI;
        public Uint32 result = new Uint32(0);
        public Uint32 topCid = new Uint32(0);
        public Uint32 subCid = new Uint32(0);
        public Uint32 size = new Uint32(0);
        public LinkedList<MicInfoMarshall> micQueueList = new LinkedList<>();
        public Map<String, String> extendInfo = new HashMap<>();
        public Map<String,NobleInfoStruct> nobleInfoMap = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return URI;
        }

        @Override
        public void encode(ProtoPacket outPacket) {

        }

        @Override
        public void decode(ProtoPacket inPacket) {
            // Body order is result, topCid, subCid, size, the mic list and then extendInfo.
            // Compared with MicInfoPush, it has the extra result field first and the extra size
            // field before the list.
            ProtoReader reader = new ProtoReader(inPacket.getBody());
            this.result = reader.popUint32();
            this.topCid = reader.popUint32();
            this.subCid = reader.popUint32();
            this.size = reader.popUint32();
            ProtoMapReader.readMarshallableList(reader, micQueueList, MicInfoMarshall.class);
            ProtoMapReader.readStringMap(reader, this.extendInfo);
            parseNobleInfo(extendInfo);
        }

        /**
         * Same parsing as MicInfoPush.parseNobleInfo: each extendInfo value is read as bytes into
         * a NobleInfoStruct keyed by the entry's key.
         */
        public void parseNobleInfo(Map<String, String> extendInfo) {
            for (Map.Entry<String, String> entry : extendInfo.entrySet()) {
                NobleInfoStruct nobleInfoStruct = new NobleInfoStruct();
                ProtoReader protoReader = new ProtoReader(entry.getValue().getBytes());
                nobleInfoStruct.unmarshall(protoReader);
                nobleInfoMap.put(entry.getKey(), nobleInfoStruct);
            }
        }

        @Override
        public String toString() {
            return "QueryMicInfoRsp{" +
                    "result=" + result +
                    ", topCid=" + topCid +
                    ", subCid=" + subCid +
                    ", size=" + size +
                    ", micQueueList=" + micQueueList +
                    ", extendInfo=" + extendInfo +
                    ", nobleInfoStructextendInfo=" + nobleInfoMap +
                    '}';
        }
    }

}
