/*
 * Defines the request and response messages of the turntable service and registers both with
 * ProtosMapper. The request's encode writes a key, a platform, a secondary id and a string map, in
 * that order, into the packet buffer; its decode does nothing. The response is the reverse: its
 * encode does nothing, and its decode reads a key, a platform, a secondary id, a result, a string
 * map and a list of string maps. Both report the same service id, so they are told apart by their
 * different command ids.
 */
package com.yy.mobile.ui.turntable.core;

import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TurnTableProtocols {
    /**
     * Registers both message classes with ProtosMapper in a single call.
     */
    public static void registerProtocols() {
        ProtosMapper.register(new Class[]{TurnTableReq.class, TurnTableResp.class});
    }

    /**
     * Command ids that tell the request and the response apart within the shared service id.
     */
    public static final class TurnTableUris {
        public static final Uint32 REQUEST_URI = new Uint32(24);
        public static final Uint32 RESPONSE_URI = new Uint32(25);
    }

    public static final class TurnTableServiceIds {
        /**
         * Service id reported by both message classes.
         */
        public static final Uint32 SERVICE_ID = new Uint32(8808);
    }

    public static class TurnTableReq implements IEntProtocol {
        public static final String IP_KEY = "ip";
        public static final String FRONT_VERSION_KEY = "front_version";
        public static final Uint32 SERVICE_ID = TurnTableServiceIds.SERVICE_ID;
        public static final Uint32 REQUEST_URI = TurnTableUris.REQUEST_URI;
        /**
         * Preset values let encode run without every field being set first.
         */
        public String onlyKey = "";
        public Uint32 platform = new Uint32(0);
        public Uint32 secondaryId = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public Uint32 getServiceId() { return SERVICE_ID; }

        @Override
        public Uint32 getCommandId() { return REQUEST_URI; }

        /**
         * The write order here is the wire order, so the receiver must read the fields in the same
         * sequence. The map follows the three scalar fields, and the finished bytes replace the
         * packet's buffer.
         */
        public void encode(ProtoPacket packet){
            ProtoWriter protoWriter = new ProtoWriter();
            protoWriter.writeString(onlyKey);
            protoWriter.writeUint32(platform);
            protoWriter.writeUint32(secondaryId);
            ProtoMapWriter.writeStringMap(protoWriter, extendInfo);
            packet.setBuffer(protoWriter.getBytes());
        }

        /**
         * Requests are only sent, so decode leaves the fields as they are.
         */
        public void decode(ProtoPacket packet){}

        @Override
        public String toString() {
            return "PTTurnAbleReq{" +
                    "only_key='" + onlyKey + "'" +
                    ", platform=" + platform +
                    ", secondary_id=" + secondaryId +
                    ", extendInfo=" + extendInfo +
                    "}";
        }
    }

    public static class TurnTableResp implements IEntProtocol {
        public static final Uint32 SERVICE_ID2 = TurnTableServiceIds.SERVICE_ID;
        public static final Uint32 RESPONSE_URI = TurnTableUris.RESPONSE_URI;
        /**
         * Unlike the other fields, this one has no default and stays null until decode runs.
         */
        public String onlyKey2;
        public Uint32 platform2 = new Uint32(0);
        public Uint32 secondaryId2 = new Uint32(0);
        public Uint32 result = new Uint32(0);
        public Map<String, String> extendInfo2 = new HashMap<>();
        /**
         * Package-private, unlike the other fields; it is filled only by decode.
         */
        List<Map<String, String>> otherList = new ArrayList<>();

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID2;
        }

        @Override
        public Uint32 getCommandId() {
            return RESPONSE_URI;
        }

        /**
         * Responses are only received, so encode writes nothing.
         */
        public void encode(ProtoPacket packet){
        }

        /**
         * The read order must match the sender's write order: a string, three uint32 values, a
         * map, then a list of maps. Both map readers fill the collections passed in rather than
         * returning new ones.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBuffer());
            this.onlyKey2 = reader.readString();
            this.platform2 = reader.readUint32();
            this.secondaryId2 = reader.readUint32();
            this.result = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.extendInfo2);
            ProtoMapReader.readStringMapList(reader,this.otherList);
        }

        @Override
        public String toString() {
            return "only_key='" + this.onlyKey2 + "'" +
                    ", platform=" + this.platform2 +
                    ", secondary_id=" + this.secondaryId2 +
                    ", result=" + this.result +
                    ", extendInfo=" + this.extendInfo2 +
                    ", other_list=" + this.otherList +
                    "}";
        }
    }
}
