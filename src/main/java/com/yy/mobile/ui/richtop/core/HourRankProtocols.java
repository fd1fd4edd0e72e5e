/*
 * Defines the wire messages for the hourly rank feature: a query sent with a user id, the reply
 * carrying that user's status and hourly rank, and a server broadcast announcing a ranked user.
 * All three share one service id and differ only by command id, which RichTopCoreImpl.onReceive
 * compares to choose the class to cast to. registerProtocols must run before any of them is sent
 * or received, and RichTopCoreImpl calls it from its constructor. Each class writes or reads its
 * fields in a fixed order, so that order must match the server's payload layout.
 */
package com.yy.mobile.ui.richtop.core;

import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

public class HourRankProtocols {

    /**
     * Hands all three message classes to ProtosMapper in one call; a new message type in this
     * group also needs adding to this array.
     */
    public static void registerProtocols() {
        ProtosMapper.registerProtos(new Class[]{
                HourRankRequest.class,
                HourRankInfoResponse.class,
                HourRankBroadcast.class
        });
    }

    public static final class RichTopService {
        public static final Uint32 serviceId = new Uint32(8819);
    }

    /**
     * Command ids within the shared service; onReceive matches the response and broadcast values
     * to tell incoming messages apart.
     */
    public static class HourRankCommands {
        public static final Uint32 hourRankQueryCmd = new Uint32(1);
        public static final Uint32 hourRankRspCmd = new Uint32(2);

        /**
         * 广播
         */
        public static final Uint32 hourRankBroadcastCmd = new Uint32(6);

    }

    /**
     * Outgoing query; only encode has a body, since the client sends this message and never reads
     * it.
     */
    public static class HourRankRequest implements IEntProtocol {
        /**
         * uid
         */
        Uint32 uid = new Uint32(0);
        /**
         * 扩展域
         */
        Map<String, String> extras = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }

        /**
         * These static ids are what getServiceId and getCommandId return, so every instance
         * reports the same pair.
         */
        public static final Uint32 serviceId = RichTopService.serviceId;
        public static final Uint32 commandId = HourRankCommands.hourRankQueryCmd;

        /**
         * The payload is the uid followed by the string map; extras stays empty unless a caller
         * fills it before sending.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.uid);
            ProtoMapWriter.writeMap(writer, this.extras);

            packet.setPayload(writer.toPayload());
        }

        public void decode(ProtoPacket packet) {

        }
    }

    /**
     * Incoming reply to HourRankRequest; encode is empty because the client only reads this
     * message.
     */
    public static class HourRankInfoResponse implements IEntProtocol {


        Uint32 status = new Uint32(0);
        /**
         * uid
         */
        Uint32 uid = new Uint32(0);
        /**
         * 小时排名
         */
        Uint32 rank = new Uint32(0);
        /**
         * The reply's extras may carry "delaySeconds", which onReceive converts to milliseconds.
         */
        Map<String, String> extras = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }

        public static final Uint32 serviceId = RichTopService.serviceId;
        public static final Uint32 commandId = HourRankCommands.hourRankRspCmd;

        public void encode(ProtoPacket packet) {

        }

        /**
         * Reads status, uid and rank, then the map, in exactly this order; readMap adds entries to
         * the map created when the object was built.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getPayload());


            this.status = reader.readUint32();

            this.uid = reader.readUint32();
            this.rank = reader.readUint32();


            ProtoMapReader.readMap(reader, this.extras);

        }
    }


    /**
     * Incoming broadcast; every field stays null until decode runs, so no field may be read before
     * that.
     */
    public static class HourRankBroadcast implements IEntProtocol {


        /**
         * 是否广播 { 1 广播 }
         */
        Uint32 broadcastFlag;
        Uint32 subType;
        /**
         * nick
         */
        String nick;
        /**
         * uid
         */
        Uint32 uid;
        Uint32 hourTotal;
        /**
         * 小时名次
         */
        Uint32 rankIndex;
        /**
         * 当前小时排名是否有效{1 有效}
         */
        Uint32 hourStatus;


        Map<String, String> extras;

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }

        public static final Uint32 serviceId = RichTopService.serviceId;
        public static final Uint32 commandId = HourRankCommands.hourRankBroadcastCmd;

        public void encode(ProtoPacket packet) {
        }

        /**
         * Reads the scalar fields and the nick in wire order, then builds a fresh extras map on
         * each decode, so a reused instance does not keep keys from an earlier packet.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getPayload());

            this.broadcastFlag = reader.readUint32();
            this.subType = reader.readUint32();
            this.nick = reader.readString();

            this.uid = reader.readUint32();
            this.hourTotal = reader.readUint32();
            this.rankIndex = reader.readUint32();
            this.hourStatus = reader.readUint32();


            this.extras = new HashMap<>();
            ProtoMapReader.readMap(reader, this.extras);

        }
    }

}
