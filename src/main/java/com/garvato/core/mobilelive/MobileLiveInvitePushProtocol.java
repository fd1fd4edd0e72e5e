package com.garvato.core.mobilelive;

import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import java.util.HashMap;
import java.util.Map;

/**
 * The anchor's "I am live" push to fans, and whether the invite-push popup should show.
 */
public class MobileLiveInvitePushProtocol {

    public static final class ServiceType {
        public static final Uint32 MOBILE_LIVE_INVITE_PUSH = new Uint32(9409);
    }

    public static final class MethodName {
        public static final Uint32 QUERY_PUSH_POP_STATUS_REQ = new Uint32(1);
        public static final Uint32 QUERY_PUSH_POP_STATUS_RSP = new Uint32(2);
        public static final Uint32 ANCHOR_LIVE_PUSH_REQ = new Uint32(3);
        public static final Uint32 ANCHOR_LIVE_PUSH_RSP = new Uint32(4);
    }

    public static void init() {
        ProtosMapper.registerProtos(QueryPushPopStatusReq.class, QueryPushPopStatusRsp.class,
                AnchorLivePushReq.class, AnchorLivePushRsp.class);
    }

    public static class QueryPushPopStatusReq implements IEntProtocol {
        public Map<String, String> extras = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return ServiceType.MOBILE_LIVE_INVITE_PUSH;
        }

        @Override
        public Uint32 getCommandId() {
            return MethodName.QUERY_PUSH_POP_STATUS_REQ;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeStringMap(writer, extras);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
        }

        @Override
        public String toString() {
            return "QueryPushPopStatusReq{extras=" + extras + '}';
        }
    }

    /** result, whether to pop up, the anchor's push status (left time) and extra data. */
    public static class QueryPushPopStatusRsp implements IEntProtocol {
        public Uint32 result = new Uint32(0);
        public Uint32 pushPopStatus = new Uint32(0);
        public Uint32 anchorStatus = new Uint32(0);
        public Map<String, String> data = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return ServiceType.MOBILE_LIVE_INVITE_PUSH;
        }

        @Override
        public Uint32 getCommandId() {
            return MethodName.QUERY_PUSH_POP_STATUS_RSP;
        }

        @Override
        public void encode(ProtoPacket packet) {
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            result = reader.readUint32();
            pushPopStatus = reader.readUint32();
            anchorStatus = reader.readUint32();
            ProtoMapReader.readStringMap(reader, data);
        }

        @Override
        public String toString() {
            return "QueryPushPopStatusRsp{result=" + result + ", pushPopStatus=" + pushPopStatus
                    + ", anchorStatus=" + anchorStatus + ", data=" + data + '}';
        }
    }

    public static class AnchorLivePushReq implements IEntProtocol {
        public String anchorPushId = "";
        public String liveCover = "";
        public Map<String, String> extras = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return ServiceType.MOBILE_LIVE_INVITE_PUSH;
        }

        @Override
        public Uint32 getCommandId() {
            return MethodName.ANCHOR_LIVE_PUSH_REQ;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(anchorPushId == null ? "" : anchorPushId);
            writer.writeString(liveCover == null ? "" : liveCover);
            ProtoMapWriter.writeStringMap(writer, extras);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
        }

        @Override
        public String toString() {
            return "AnchorLivePushReq{anchorPushId=" + anchorPushId + ", liveCover=" + liveCover + ", extras=" + extras + '}';
        }
    }

    public static class AnchorLivePushRsp implements IEntProtocol {
        public Uint32 result = new Uint32(0);
        public Map<String, String> msg = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return ServiceType.MOBILE_LIVE_INVITE_PUSH;
        }

        @Override
        public Uint32 getCommandId() {
            return MethodName.ANCHOR_LIVE_PUSH_RSP;
        }

        @Override
        public void encode(ProtoPacket packet) {
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            result = reader.readUint32();
            ProtoMapReader.readStringMap(reader, msg);
        }

        @Override
        public String toString() {
            return "AnchorLivePushRsp{result=" + result + ", msg=" + msg + '}';
        }
    }
}
