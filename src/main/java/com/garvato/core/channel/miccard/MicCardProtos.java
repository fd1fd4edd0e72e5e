/*
 * Defines the wire messages for the mic card query. The request carries two channel ids, an anchor
 * id and a string map. The response carries a result, the same ids, a list of numbered-URL maps
 * and a string map. Both share one service id and differ only by message type, which is how
 * MicCardCoreImpl picks out the response. registerProtos hands both classes to ProtosMapper and is
 * called from the MicCardCoreImpl constructor.
 */
package com.garvato.core.channel.miccard;

import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MicCardProtos {

    public static void registerProtos() {
        ProtosMapper.registerProtos(QueryMicCardReq.class,
                QueryMicCardRsp.class);
    }

    public final static class MicCardModule {
        public static final Uint32 serviceId = new Uint32(3110);
    }

    public static class MicCardMsgTypes {
        public static final Uint32 reqType = new Uint32(253);
        public static final Uint32 rspType = new Uint32(254);
    }

    public static class QueryMicCardReq implements IEntProtocol {
        public static final Uint32 serviceId = MicCardModule.serviceId;
        public static final Uint32 msgType = MicCardMsgTypes.reqType;
        /**
         * Fields default to zero and an empty map, so an unset field is still written as a zero or
         * an empty map rather than left out.
         */
        public Uint32 topCid = new Uint32(0);
        public Uint32 subCid = new Uint32(0);
        public Uint32 anchorId = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<String, String>();

        public QueryMicCardReq() {}

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return msgType;
        }

        /**
         * Fields are pushed in a fixed order, the three uint32 ids and then the string map.
         * Whoever decodes the request must read them in that same order, so reordering or adding a
         * field here changes the wire format.
         */
        @Override
        public void encode(ProtoPacket writer) {
            ProtoWriter protoWriter = new ProtoWriter();
            protoWriter.pushUint32(topCid);
            protoWriter.pushUint32(subCid);
            protoWriter.pushUint32(anchorId);
            ProtoMapWriter.writeStringStringMap(protoWriter, extendInfo);

            writer.setBuffer(protoWriter.getBuffer());
        }

        @Override
        public void decode(ProtoPacket reader) {

        }
    }

    public static class QueryMicCardRsp implements IEntProtocol {

        public static final Uint32 serviceId = MicCardModule.serviceId;
        public static final Uint32 msgType = MicCardMsgTypes.rspType;

        public Uint32 result = new Uint32(0);
        public Uint32 topCid = new Uint32(0);
        public Uint32 subCid = new Uint32(0);
        public Uint32 anchorId = new Uint32(0);
        /**
         * Each map holds numbered URL slots keyed by uint32, and MicCardCoreImpl looks up keys 1
         * to 3 across these maps.
         */
        public List<Map<Uint32, String>> maiCardInfo = new ArrayList<Map<Uint32, String>>();
        public Map<String, String> extendInfo = new HashMap<String, String>();

        public QueryMicCardRsp() {
        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return msgType;
        }

        @Override
        public void encode(ProtoPacket writer) {
        }

        /**
         * Reads fields in the order they sit in the buffer: result, the three ids, the list of
         * uint32-to-string maps, then the string map. Each pop advances the reader, so changing
         * this order would misread every later field.
         */
        @Override
        public void decode(ProtoPacket reader) {
            ProtoReader protoReader = new ProtoReader(reader.getBuffer());
            result = protoReader.popUint32();
            topCid = protoReader.popUint32();
            subCid = protoReader.popUint32();
            anchorId = protoReader.popUint32();
            ProtoMapReader.readUint32StringMapList(protoReader, maiCardInfo);
            ProtoMapReader.readStringStringMap(protoReader, extendInfo);
        }

        @Override
        public String toString() {
            return  "queryMicCardRsp{result=" + result + ", topCid=" + topCid +
                    ", subCid=" + subCid + ", anchorId=" + anchorId + ", maiCardInfo=" + maiCardInfo +
                    ", extendInfo=" + extendInfo + "}";
        }
    }
}
