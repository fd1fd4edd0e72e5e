/*
 * Defines the wire messages of the group gather service: every message reports service id 8823
 * plus a command id from GatherCommand, and that pair selects the message type. The two requests
 * (StartGroupGatherReq, GroupGatherNumReq) write their fields into a ProtoPacket body with
 * ProtoWriter in encode and leave decode empty. The responses and broadcasts read the body back
 * with ProtoReader in decode and leave encode empty. Each body ends with a string map, and fields
 * are read and written strictly in declaration order with extend last. registerProtocols hands the
 * start request and red packet response classes to ProtosMapper.
 */
package com.garvato.core.paosao.gather;

import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint64;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

public class GroupGatherProtocols {

    /**
     * Command ids within service 8823: 13 starts a gather, 14 is the red packet response, 17 and
     * 18 are broadcasts, and 19 and 20 are the count query request and its response.
     */
    public static class GatherCommand {

        public static final Uint32 START_GATHER_CMD = new Uint32(13);
        public static final Uint32 RED_PACKET_RSP_CMD = new Uint32(14);
        public static final Uint32 COUNT_BC_CMD = new Uint32(17);
        public static final Uint32 MESSAGE_BC_CMD = new Uint32(18);
        public static final Uint32 QUERY_NUM_REQ_CMD = new Uint32(19);
        public static final Uint32 QUERY_NUM_RSP_CMD = new Uint32(20);
    }

    public static final class GatherService {
        public static final Uint32 SERVICE_ID = new Uint32(8823);
    }

    /**
     * Passes these two classes to ProtosMapper; the other four message classes in this file are
     * not in the array.
     */
    public static void registerProtocols() {
        ProtosMapper.registerProtos(new Class[]{StartGroupGatherReq.class, RedPacketRsp.class});
    }

    /**
     * Request that starts a gather; its body is teamId, topCid and subCid as 32-bit values, seqId
     * as a 64-bit value, then message and the extend map.
     */
    public static class StartGroupGatherReq implements IEntProtocol {
        public static final Uint32 SERVICE_ID = GatherService.SERVICE_ID;
        public static final Uint32 COMMAND_ID = GatherCommand.START_GATHER_CMD;
        public Uint32 teamId;
        public Uint32 topCid;
        public Uint32 subCid;
        public Uint64 seqId;
        public String message;
        public Map<String, String> extend;

        /**
         * Every field starts at zero or empty, so encode writes a complete body even when the
         * caller sets only some fields.
         */
        public StartGroupGatherReq() {
            this.teamId = new Uint32(0);
            this.topCid = new Uint32(0);
            this.subCid = new Uint32(0);
            this.seqId = new Uint64(0);
            this.message = "";
            this.extend = new HashMap();
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        /**
         * Writes fields in a fixed order that the receiver must read the same way; reordering or
         * inserting a write shifts every later field.
         */
        public void encode(ProtoPacket out) {
            ProtoWriter protowrite = new ProtoWriter();
            protowrite.writeUint32(this.teamId);
            protowrite.writeUint32(this.topCid);
            protowrite.writeUint32(this.subCid);
            protowrite.writeUint64(this.seqId);
            protowrite.writeString(this.message);
            ProtoMapWriter.writeStringMap(protowrite, this.extend);
            out.setBody(protowrite.toBytes());
        }

        /**
         * Left empty; this type is only encoded in this file.
         */
        public void decode(ProtoPacket in) {
        }

        @Override
        public String toString() {
            return "PStartGroupGatherReq{teamid=" + this.teamId + ", topcid=" + this.topCid + ", subcid=" + this.subCid + ", seqid=" + this.seqId + ", message=" + this.message + ", extend=" + this.extend + '}';
        }
    }

    public static class RedPacketRsp implements IEntProtocol {
        public static final Uint32 SERVICE_ID = GatherService.SERVICE_ID;
        public static final Uint32 COMMAND_ID = GatherCommand.RED_PACKET_RSP_CMD;
        public Uint32 result = new Uint32(0);
        public Map<String, String> extend = new HashMap();


        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        public void encode(ProtoPacket out) {

        }

        /**
         * Reads result first, then the string map; readStringMap is given the existing extend map
         * instead of a new one being assigned.
         */
        public void decode(ProtoPacket in) {
            ProtoReader proto = new ProtoReader(in.getBody());
            this.result = proto.readUint32();
            ProtoMapReader.readStringMap(proto, this.extend);
        }

        @Override
        public String toString() {
            return "PRedPacketRsp{result=" + this.result + ", extend=" + this.extend + '}';
        }
    }

    /**
     * Broadcast of gather progress for a team: currentCnt out of totalCnt plus an isShow flag, all
     * read after teamId.
     */
    public static class GroupGatherCountBC implements IEntProtocol {
        public static final Uint32 SERVICE_ID = GatherService.SERVICE_ID;
        public static final Uint32 COMMAND_ID = GatherCommand.COUNT_BC_CMD;
        public Uint32 teamId = new Uint32(0);
        public Uint32 currentCnt = new Uint32(0);
        public Uint32 totalCnt = new Uint32(0);
        public Uint32 isShow = new Uint32(0);
        public Map<String, String> extend = new HashMap();

        public GroupGatherCountBC() {
        }


        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        public void encode(ProtoPacket out) {
        }

        /**
         * Order must match the broadcast body: teamId, currentCnt, totalCnt, isShow, then extend;
         * an extra or missing field on either side misaligns everything after it.
         */
        public void decode(ProtoPacket in) {
            ProtoReader proto = new ProtoReader(in.getBody());
            this.teamId = proto.readUint32();
            this.currentCnt = proto.readUint32();
            this.totalCnt = proto.readUint32();
            this.isShow = proto.readUint32();
            ProtoMapReader.readStringMap(proto, this.extend);
        }

        @Override
        public String toString() {
            // extend is left out of this string.
            return "PGroupGatherCountBC{teamid=" + this.teamId + ", currentcnt=" + this.currentCnt + ", totalcnt=" + this.totalCnt + ", isshow=" + this.isShow + '}';
        }
    }

    /**
     * Broadcast carrying a text message for a team; decode reads teamId, then the string, then
     * extend.
     */
    public static class GroupGatherMessageBC implements IEntProtocol {
        public static final Uint32 SERVICE_ID = GatherService.SERVICE_ID;
        public static final Uint32 COMMAND_ID = GatherCommand.MESSAGE_BC_CMD;
        public Uint32 teamId = new Uint32(0);
        public String message = "";
        public Map<String, String> extend = new HashMap();

        public GroupGatherMessageBC() {
        }


        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        public void encode(ProtoPacket out) {
        }

        public void decode(ProtoPacket in) {
            ProtoReader proto = new ProtoReader(in.getBody());
            this.teamId = proto.readUint32();
            this.message = proto.readString();
            ProtoMapReader.readStringMap(proto, this.extend);
        }

        @Override
        public String toString() {
            return "PGroupGatherCountBC{teamid=" + this.teamId + ", message=" + this.message + '}';
        }
    }

    /**
     * Count query for the channel given by topCid and subCid; its matching response type is
     * GroupGatherNumRsp, command 20.
     */
    public static class GroupGatherNumReq implements IEntProtocol {
        public static final Uint32 SERVICE_ID = GatherService.SERVICE_ID;
        public static final Uint32 COMMAND_ID = GatherCommand.QUERY_NUM_REQ_CMD;
        public Uint32 topCid = new Uint32(0);
        public Uint32 subCid = new Uint32(0);
        public Map<String, String> extend = new HashMap();

        public GroupGatherNumReq() {
        }


        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        /**
         * Body is topCid, subCid, then extend; no team id is sent, and the response carries one
         * back.
         */
        public void encode(ProtoPacket out) {
            ProtoWriter protowrite = new ProtoWriter();
            protowrite.writeUint32(this.topCid);
            protowrite.writeUint32(this.subCid);
            ProtoMapWriter.writeStringMap(protowrite, this.extend);
            out.setBody(protowrite.toBytes());
        }

        public void decode(ProtoPacket in) {

        }

        @Override
        public String toString() {
            return "PQueryGroupGatherNumReq{topcid=" + this.topCid + "subcid=" + this.subCid + '}';
        }
    }

    public static class GroupGatherNumRsp implements IEntProtocol {
        public static final Uint32 SERVICE_ID = GatherService.SERVICE_ID;
        public static final Uint32 COMMAND_ID = GatherCommand.QUERY_NUM_RSP_CMD;
        public Uint32 result = new Uint32(0);
        public Uint32 isGather = new Uint32(0);
        public Uint32 teamId = new Uint32(0);
        /**
         * Unlike the other fields this has no default, so it stays null until decode runs.
         */
        public String teamNick;
        public Uint32 currentCnt = new Uint32(0);
        public Uint32 totalCnt = new Uint32(0);
        public Map<String, String> extend = new HashMap();

        public GroupGatherNumRsp() {
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        public void encode(ProtoPacket out) {
        }

        /**
         * Seven values in fixed order: result, isGather, teamId, teamNick, currentCnt, totalCnt,
         * then extend.
         */
        public void decode(ProtoPacket in) {
            ProtoReader proto = new ProtoReader(in.getBody());
            this.result = proto.readUint32();
            this.isGather = proto.readUint32();
            this.teamId = proto.readUint32();
            this.teamNick = proto.readString();
            this.currentCnt = proto.readUint32();
            this.totalCnt = proto.readUint32();
            ProtoMapReader.readStringMap(proto, this.extend);
        }

        @Override
        public String toString() {
            return "PQueryGroupGatherNumRsp{result=" + this.result + ", isgather="+ this.isGather + ", teamid=" + this.teamId + ", teamnick=" + this.teamNick + ", currentcnt=" + this.currentCnt + ", totalcnt=" + this.totalCnt + '}';
        }
    }
}
