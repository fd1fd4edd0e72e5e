/*
 * Defines the four week card messages under service 8811 and registers them with ProtosMapper. The
 * two requests write a string map into the packet in encode, and their decode does nothing. The
 * two responses read fixed leading fields and then a string map, and their encode does nothing.
 * Each request's command id is the constant WeekCardCore.onError checks when that request fails: 1
 * for the gift request and 3 for the query.
 */
package com.garvato.core.weekcard;

import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

public class WeekCardProtocols {
    public WeekCardProtocols() {
    }

    /**
     * Called from the WeekCardCore constructor, and lists both requests and both responses.
     */
    public static void registerProtocols() {
        ProtosMapper.registerProtocols(new Class[]{WeekCardGetGiftReq.class, WeekCardGetGiftRsp.class, QueryPWeekCardReq.class, WeekCardQueryRsp.class});
    }

    // Service type shared by all week card messages
    public static final class WeekCardServiceTypes {
        public static final Uint32 SERVICE_TYPE = new Uint32((long) 8811);
    }

    /**
     * The odd values 1 and 3 serve as the gift and query request ids, and the even values 2 and 4
     * as their response ids.
     */
    public static class WeekCardMsgTypes {
        public static final Uint32 TYPE_GET_GIFT_ERROR = new Uint32((long) 1);
        public static final Uint32 TYPE_GET_GIFT_RESULT = new Uint32((long) 2);
        public static final Uint32 TYPE_QUERY_ERROR = new Uint32((long) 3);
        public static final Uint32 TYPE_QUERY_RESULT = new Uint32((long) 4);
    }

    public static class WeekCardGetGiftReq implements IEntProtocol {
        public static final Uint32 SERVICE_TYPE = WeekCardServiceTypes.SERVICE_TYPE;
        public static final Uint32 MSG_TYPE = WeekCardMsgTypes.TYPE_GET_GIFT_ERROR;
        /**
         * WeekCardCore sends a fresh instance, so this map is empty when it is encoded from there.
         */
        public Map<String, String> params = new HashMap();

        public WeekCardGetGiftReq() {
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_TYPE;
        }

        @Override
        public Uint32 getCommandId() {
            return MSG_TYPE;
        }

        /**
         * Writes only the params map, so the packet body is the encoded map and nothing else.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeMap(writer, this.params);
            packet.setData(writer.toBytes());
        }

        /**
         * No-op, so decoding a packet into this class leaves params unchanged.
         */
        public void decode(ProtoPacket packet) {
        }
    }

    public static class WeekCardGetGiftRsp implements IEntProtocol {
        public static final Uint32 SERVICE_TYPE = WeekCardServiceTypes.SERVICE_TYPE;
        public static final Uint32 MSG_TYPE = WeekCardMsgTypes.TYPE_GET_GIFT_RESULT;
        /**
         * Stays 0 until decode replaces it with the value read from the packet.
         */
        public Uint32 result = new Uint32((long) 0);
        public Map<String, String> data = new HashMap();

        public WeekCardGetGiftRsp() {
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_TYPE;
        }

        @Override
        public Uint32 getCommandId() {
            return MSG_TYPE;
        }

        public void encode(ProtoPacket packet) {
        }

        /**
         * The read order is fixed: one Uint32 result, then the map. Reading in another order would
         * misplace the bytes.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.result = reader.popUint32();
            ProtoMapReader.readMap(reader, this.data);
        }
    }

    public static class QueryPWeekCardReq implements IEntProtocol {
        public static final Uint32 SERVICE_TYPE = WeekCardServiceTypes.SERVICE_TYPE;
        /**
         * Command id 3 reuses TYPE_QUERY_ERROR, which matches the check in WeekCardCore.onError.
         */
        public static final Uint32 MSG_TYPE = WeekCardMsgTypes.TYPE_QUERY_ERROR;
        public Map<String, String> params = new HashMap();

        public QueryPWeekCardReq() {
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_TYPE;
        }

        @Override
        public Uint32 getCommandId() {
            return MSG_TYPE;
        }

        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeMap(writer, this.params);
            packet.setData(writer.toBytes());
        }

        public void decode(ProtoPacket packet) {
        }
    }

    public static class WeekCardQueryRsp implements IEntProtocol {
        public static final Uint32 SERVICE_TYPE = WeekCardServiceTypes.SERVICE_TYPE;
        public static final Uint32 MSG_TYPE = WeekCardMsgTypes.TYPE_QUERY_RESULT;
        /**
         * Both page counters stay 0 until decode runs.
         */
        public Uint32 pageIndex = new Uint32((long) 0);
        public Uint32 pageCount = new Uint32((long) 0);
        public Map<String, String> items = new HashMap();

        public WeekCardQueryRsp() {
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_TYPE;
        }

        @Override
        public Uint32 getCommandId() {
            return MSG_TYPE;
        }

        public void encode(ProtoPacket packet) {
        }

        /**
         * The wire order is pageIndex, then pageCount, each a Uint32, then the items map.
         * WeekCardCore passes the first two on as ints.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.pageIndex = reader.popUint32();
            this.pageCount = reader.popUint32();
            ProtoMapReader.readMap(reader, this.items);
        }
    }
}
