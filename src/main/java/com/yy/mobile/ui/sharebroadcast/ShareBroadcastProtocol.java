package com.yy.mobile.ui.sharebroadcast;

import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

/**
 * The share feedback (the user shared the live) and the share broadcast the channel receives. Both carry the
 * strings idolUid, fansUid, idolNick, fansNick, shareTo, the noble level and extInfo, in that order; the feedback
 * adds the device id and the sender's badge JSON.
 */
public class ShareBroadcastProtocol {

    public static class ServiceType {
        public static final Uint32 SHARE_BROADCAST = new Uint32(8813);
    }

    public static class MessageType {
        public static final Uint32 SHARE_FEEDBACK_REQ = new Uint32(1);
        public static final Uint32 SHARE_BROADCAST_RSP = new Uint32(2);
    }

    public static void register() {
        ProtosMapper.registerProtos(PMobileShareBroadcastRsp.class);
    }

    public static class ShareFeedbackRequest implements IEntProtocol {
        public String idolUid = "";
        public String fansUid = "";
        public String idolNick = "";
        public String fansNick = "";
        public String shareTo = "";
        public String nobleLevel = "";
        public String extInfo = "";
        public String deviceId = "";
        public String clientInfo = "";

        @Override
        public Uint32 getServiceId() {
            return ServiceType.SHARE_BROADCAST;
        }

        @Override
        public Uint32 getCommandId() {
            return MessageType.SHARE_FEEDBACK_REQ;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter w = new ProtoWriter();
            w.writeString(idolUid);
            w.writeString(fansUid);
            w.writeString(idolNick);
            w.writeString(fansNick);
            w.writeString(shareTo);
            w.writeString(nobleLevel);
            w.writeString(extInfo);
            w.writeString(deviceId);
            w.writeString(clientInfo);
            packet.setData(w.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
        }
    }

    /** One share as the channel hears of it. */
    public static class ShareData {
        public String idolUid;
        public String fansUid;
        public String idolNick;
        public String fansNick;
        public String shareTo;
        public String nobellevel;
        public String extInfo;
    }

    public static class PMobileShareBroadcastRsp implements IEntProtocol {
        public ShareData data = new ShareData();

        @Override
        public Uint32 getServiceId() {
            return ServiceType.SHARE_BROADCAST;
        }

        @Override
        public Uint32 getCommandId() {
            return MessageType.SHARE_BROADCAST_RSP;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter w = new ProtoWriter();
            w.writeString(data.idolUid);
            w.writeString(data.fansUid);
            w.writeString(data.idolNick);
            w.writeString(data.fansNick);
            w.writeString(data.shareTo);
            w.writeString(data.nobellevel);
            w.writeString(data.extInfo);
            packet.setData(w.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader r = new ProtoReader(packet.getData());
            data.idolUid = r.readString();
            data.fansUid = r.readString();
            data.idolNick = r.readString();
            data.fansNick = r.readString();
            data.shareTo = r.readString();
            data.nobellevel = r.readString();
            data.extInfo = r.readString();
        }
    }
}
