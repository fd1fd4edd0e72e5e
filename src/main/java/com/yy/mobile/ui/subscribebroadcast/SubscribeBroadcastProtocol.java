package com.yy.mobile.ui.subscribebroadcast;

import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

/**
 * A follow of the anchor, told to the room: the fan sends the request and the server broadcasts
 * the follow to everyone in the channel.
 */
public class SubscribeBroadcastProtocol {

    public static class MsgMaxType {
        public static final Uint32 MOBILE_SUBSCRIBE = new Uint32(3150);
    }

    public static class MsgMinType {
        public static final Uint32 SUBSCRIBE_BROADCAST_REQ = new Uint32(1);
        public static final Uint32 SUBSCRIBE_BROADCAST_RSP = new Uint32(2);
    }

    public static void registerProtocols() {
        ProtosMapper.registerProtos(PMobileSubscribeBroadcastReq.class, PMobileSubscribeBroadcastRsp.class);
    }

    public static class PMobileSubscribeBroadcastReq implements IEntProtocol {
        public String idolUid = "";
        public String fansUid = "";
        public String idolNick = "";
        public String fansNick = "";
        public String nobleLevel = "";
        public String deviceInfo = "";
        /** JSON of the fan's badges. */
        public String extInfo = "";

        @Override
        public Uint32 getServiceId() {
            return MsgMaxType.MOBILE_SUBSCRIBE;
        }

        @Override
        public Uint32 getCommandId() {
            return MsgMinType.SUBSCRIBE_BROADCAST_REQ;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter w = new ProtoWriter();
            w.writeString(idolUid);
            w.writeString(fansUid);
            w.writeString(idolNick);
            w.writeString(fansNick);
            w.writeString(nobleLevel);
            w.writeString(deviceInfo);
            w.writeString(extInfo);
            packet.setData(w.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader r = new ProtoReader(packet.getData());
            idolUid = r.readString();
            fansUid = r.readString();
            idolNick = r.readString();
            fansNick = r.readString();
            nobleLevel = r.readString();
            deviceInfo = r.readString();
            extInfo = r.readString();
        }
    }

    /** Who followed whom. */
    public static class BroadcastInfo {
        public String idolUid = "";
        public String fansUid = "";
        public String idolNick = "";
        public String fansNick = "";
        public String nobellevel = "";
        public String extInfo = "";
    }

    public static class PMobileSubscribeBroadcastRsp implements IEntProtocol {
        public BroadcastInfo broadcastInfo = new BroadcastInfo();

        @Override
        public Uint32 getServiceId() {
            return MsgMaxType.MOBILE_SUBSCRIBE;
        }

        @Override
        public Uint32 getCommandId() {
            return MsgMinType.SUBSCRIBE_BROADCAST_RSP;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter w = new ProtoWriter();
            w.writeString(broadcastInfo.idolUid);
            w.writeString(broadcastInfo.fansUid);
            w.writeString(broadcastInfo.idolNick);
            w.writeString(broadcastInfo.fansNick);
            w.writeString(broadcastInfo.nobellevel);
            w.writeString(broadcastInfo.extInfo);
            packet.setData(w.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader r = new ProtoReader(packet.getData());
            broadcastInfo.idolUid = r.readString();
            broadcastInfo.fansUid = r.readString();
            broadcastInfo.idolNick = r.readString();
            broadcastInfo.fansNick = r.readString();
            broadcastInfo.nobellevel = r.readString();
            broadcastInfo.extInfo = r.readString();
        }
    }
}
