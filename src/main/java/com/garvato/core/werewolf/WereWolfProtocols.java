/*
 * Defines the werewolf status messages under service 7110 and registers them with ProtosMapper.
 * The request writes a string map into the packet. The direct reply and the broadcast share one
 * layout, a Uint32 status followed by a string map, and differ only in command id. Each class
 * leaves the direction it does not use, encode or decode, empty.
 */
package com.garvato.core.werewolf;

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

public class WereWolfProtocols {
    // Service type shared by all werewolf messages
    public static final class WereWolfServiceTypes {
        public static final Uint32 SERVICE_TYPE = new Uint32((long) 7110);
    }

    /**
     * 1200 is the request id, 1201 the direct reply and 1202 the broadcast. The reply and
     * broadcast classes use the last two.
     */
    public static class WereWolfMsgTypes {
        public static final Uint32 TYPE_LRS_STATUS_REQ = new Uint32((long)1200);
        public static final Uint32 TYPE_LRS_STATUS_RSP = new Uint32((long)1201);
        public static final Uint32 TYPE_LRS_STATUS_BROADCAST = new Uint32((long)1202);
    }


    /**
     * Called from the WereWolfCore constructor with all three message classes.
     */
    public static void registerProtocols() {
        ProtosMapper.registerProtocols(new Class[]{WereWolfLrsStatusReq.class,
                WereWolfLrsStatusRsp.class,WereWolfBroadcastLrsStatusRsp.class});
    }

    public static class WereWolfLrsStatusReq implements IEntProtocol {
        public static final Uint32 SERVICE_TYPE = WereWolfServiceTypes.SERVICE_TYPE;
        public static final Uint32 MSG_TYPE = WereWolfMsgTypes.TYPE_LRS_STATUS_REQ;
        /**
         * WereWolfCore sends a fresh instance, so this map is empty when it is encoded.
         */
        public Map<String, String> params = new HashMap();

        public WereWolfLrsStatusReq() {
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
         * The packet body is just the encoded params map.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeMap(writer, this.params);
            packet.setData(writer.toBytes());
        }

        public void decode(ProtoPacket packet) {
        }
    }

    public static class WereWolfLrsStatusRsp implements IEntProtocol {
        public static final Uint32 SERVICE_TYPE = WereWolfServiceTypes.SERVICE_TYPE;
        public static final Uint32 MSG_TYPE = WereWolfMsgTypes.TYPE_LRS_STATUS_RSP;
        /**
         * Null until decode assigns it, and toString prints status=null before then.
         */
        public Uint32 status;
        public Map<String, String> data = new HashMap();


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
         * Reads the status first, then the map. This order is the wire layout and has to match the
         * sender.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.status = reader.popUint32();
            ProtoMapReader.readMap(reader, this.data);
        }

        @Override
        public String toString() {
            return "{" +
                    "status=" + status +
                    '}';
        }
    }


    /**
     * Has the same fields and decoding as WereWolfLrsStatusRsp but uses command 1202. WereWolfCore
     * turns both into the same onLRSStatusRsp callback.
     */
    public static class WereWolfBroadcastLrsStatusRsp implements IEntProtocol {
        public static final Uint32 SERVICE_TYPE = WereWolfServiceTypes.SERVICE_TYPE;
        public static final Uint32 MSG_TYPE = WereWolfMsgTypes.TYPE_LRS_STATUS_BROADCAST;
        /**
         * Null until decode assigns it.
         */
        public Uint32 status;
        public Map<String, String> data = new HashMap();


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
         * Uses the same order as the direct reply: a Uint32 status, then the map.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.status = reader.popUint32();
            ProtoMapReader.readMap(reader, this.data);
        }

        @Override
        public String toString() {
            return "{" +
                    "status=" + status +
                    '}';
        }
    }
}
