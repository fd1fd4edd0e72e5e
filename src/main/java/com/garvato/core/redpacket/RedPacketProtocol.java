package com.garvato.core.redpacket;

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

/**
 * Messages of the red packet service: send, grab, list, and the channel broadcasts.
 */
public class RedPacketProtocol {

    public static void registerProtocols() {
        ProtosMapper.registerProtos(PPreRedPacketReq.class, PPreRedPacketRsp.class, PRedPacketReq.class, PRedPacketRsp.class,
                PRedPacketChBC.class, PGetRedPacketListReq.class, PGetRedPacketListRsp.class, PGrabRedPacketReq.class,
                PGrabRedPacketRsp.class, PAnchorGoldRemindReq.class, PAnchorGoldRemindRsp.class, PAdRedPacketBC.class);
    }

    public static class MsgMaxType {
        public static final Uint32 redPacketServiceType = new Uint32(8841);
    }

    public static class MsgMinType {
        public static final Uint32 preRedPacketReqType = new Uint32(1);
        public static final Uint32 preRedPacketRspType = new Uint32(2);
        public static final Uint32 redPacketReqType = new Uint32(3);
        public static final Uint32 redPacketRspType = new Uint32(4);
        public static final Uint32 redPacketChBroadcastType = new Uint32(5);
        public static final Uint32 getRedPacketListReqType = new Uint32(6);
        public static final Uint32 getRedPacketListRspType = new Uint32(7);
        public static final Uint32 grabRedPacketReqType = new Uint32(8);
        public static final Uint32 grabRedPacketRspType = new Uint32(9);
        public static final Uint32 anchorGoldRemindReqType = new Uint32(10);
        public static final Uint32 anchorGoldRemindRspType = new Uint32(11);
        public static final Uint32 adRedPacketBroadcastType = new Uint32(12);
    }

    /** Asks what the anchor may send before the send panel opens. */
    public static class PPreRedPacketReq implements IEntProtocol {
        public static final Uint32 msgType = MsgMinType.preRedPacketReqType;
        public Uint32 anchorId = new Uint32(0);
        public String yyVersion = "";
        public Uint32 platform = new Uint32(0);
        public Map<String, String> extend = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return MsgMaxType.redPacketServiceType;
        }

        @Override
        public Uint32 getCommandId() {
            return msgType;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.anchorId);
            writer.writeString(this.yyVersion);
            writer.writeUint32(this.platform);
            ProtoMapWriter.writeStringMap(writer, this.extend);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.anchorId = reader.readUint32();
            this.yyVersion = reader.readString();
            this.platform = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.extend);
        }
    }

    public static class PPreRedPacketRsp implements IEntProtocol {
        public static final Uint32 msgType = MsgMinType.preRedPacketRspType;
        public Uint32 result = new Uint32(0);
        public Uint32 userType = new Uint32(0);
        public Uint32 realPopularity = new Uint32(0);
        public Uint32 redPacketMinAmount = new Uint32(0);
        public Uint32 anchorGoldAmount = new Uint32(0);
        public String yesterdayUserNick = "";
        public Uint32 yesterdayMaxYbAmount = new Uint32(0);
        public Boolean goldRemind = false;
        public String remindText = "";
        public List<String> words = new ArrayList<String>();
        public Map<String, String> extend = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return MsgMaxType.redPacketServiceType;
        }

        @Override
        public Uint32 getCommandId() {
            return msgType;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.result);
            writer.writeUint32(this.userType);
            writer.writeUint32(this.realPopularity);
            writer.writeUint32(this.redPacketMinAmount);
            writer.writeUint32(this.anchorGoldAmount);
            writer.writeString(this.yesterdayUserNick);
            writer.writeUint32(this.yesterdayMaxYbAmount);
            writer.writeBool(this.goldRemind);
            writer.writeString(this.remindText);
            writer.writeUint32(new Uint32(this.words.size()));
            for (String item : this.words) {
                writer.writeString(item);
            }
            ProtoMapWriter.writeStringMap(writer, this.extend);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.result = reader.readUint32();
            this.userType = reader.readUint32();
            this.realPopularity = reader.readUint32();
            this.redPacketMinAmount = reader.readUint32();
            this.anchorGoldAmount = reader.readUint32();
            this.yesterdayUserNick = reader.readString();
            this.yesterdayMaxYbAmount = reader.readUint32();
            this.goldRemind = reader.readBool();
            this.remindText = reader.readString();
            for (long i = reader.readUint32().longValue(); i > 0; i--) {
                this.words.add(reader.readString());
            }
            ProtoMapReader.readStringMap(reader, this.extend);
        }
    }

    /** Sends a red packet. */
    public static class PRedPacketReq implements IEntProtocol {
        public static final Uint32 msgType = MsgMinType.redPacketReqType;
        public Uint32 anchorId = new Uint32(0);
        public Uint32 userType = new Uint32(0);
        public Uint32 redPacketType = new Uint32(0);
        public Uint32 totalAmount = new Uint32(0);
        public Uint32 redPacketNum = new Uint32(0);
        public Uint32 realPopularity = new Uint32(0);
        public String word = "";
        public String yyVersion = "";
        public Uint32 platform = new Uint32(0);
        public String source = "";
        public String imei = "";
        public String ip = "";
        public String mac = "";
        public Map<String, String> extend = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return MsgMaxType.redPacketServiceType;
        }

        @Override
        public Uint32 getCommandId() {
            return msgType;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.anchorId);
            writer.writeUint32(this.userType);
            writer.writeUint32(this.redPacketType);
            writer.writeUint32(this.totalAmount);
            writer.writeUint32(this.redPacketNum);
            writer.writeUint32(this.realPopularity);
            writer.writeString(this.word);
            writer.writeString(this.yyVersion);
            writer.writeUint32(this.platform);
            writer.writeString(this.source);
            writer.writeString(this.imei);
            writer.writeString(this.ip);
            writer.writeString(this.mac);
            ProtoMapWriter.writeStringMap(writer, this.extend);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.anchorId = reader.readUint32();
            this.userType = reader.readUint32();
            this.redPacketType = reader.readUint32();
            this.totalAmount = reader.readUint32();
            this.redPacketNum = reader.readUint32();
            this.realPopularity = reader.readUint32();
            this.word = reader.readString();
            this.yyVersion = reader.readString();
            this.platform = reader.readUint32();
            this.source = reader.readString();
            this.imei = reader.readString();
            this.ip = reader.readString();
            this.mac = reader.readString();
            ProtoMapReader.readStringMap(reader, this.extend);
        }
    }

    public static class PRedPacketRsp implements IEntProtocol {
        public static final Uint32 msgType = MsgMinType.redPacketRspType;
        public Uint32 result = new Uint32(0);
        public Uint32 status = new Uint32(0);
        public Map<String, String> extend = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return MsgMaxType.redPacketServiceType;
        }

        @Override
        public Uint32 getCommandId() {
            return msgType;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.result);
            writer.writeUint32(this.status);
            ProtoMapWriter.writeStringMap(writer, this.extend);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.result = reader.readUint32();
            this.status = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.extend);
        }
    }

    /** A red packet sent in the channel. */
    public static class PRedPacketChBC implements IEntProtocol {
        public static final Uint32 msgType = MsgMinType.redPacketChBroadcastType;
        public String redPacketId = "";
        public Uint32 uid = new Uint32(0);
        public Uint32 anchorId = new Uint32(0);
        public String nick = "";
        public String avatarUrl = "";
        public Uint32 redPacketType = new Uint32(0);
        public String word = "";
        public String yesterdayUserNick = "";
        public Uint32 yesterdayMaxYbAmount = new Uint32(0);
        public Map<String, String> extend = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return MsgMaxType.redPacketServiceType;
        }

        @Override
        public Uint32 getCommandId() {
            return msgType;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(this.redPacketId);
            writer.writeUint32(this.uid);
            writer.writeUint32(this.anchorId);
            writer.writeString(this.nick);
            writer.writeString(this.avatarUrl);
            writer.writeUint32(this.redPacketType);
            writer.writeString(this.word);
            writer.writeString(this.yesterdayUserNick);
            writer.writeUint32(this.yesterdayMaxYbAmount);
            ProtoMapWriter.writeStringMap(writer, this.extend);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.redPacketId = reader.readString();
            this.uid = reader.readUint32();
            this.anchorId = reader.readUint32();
            this.nick = reader.readString();
            this.avatarUrl = reader.readString();
            this.redPacketType = reader.readUint32();
            this.word = reader.readString();
            this.yesterdayUserNick = reader.readString();
            this.yesterdayMaxYbAmount = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.extend);
        }
    }

    public static class PGetRedPacketListReq implements IEntProtocol {
        public static final Uint32 msgType = MsgMinType.getRedPacketListReqType;
        public Uint32 pageIndex = new Uint32(0);
        public String yyVersion = "";
        public Uint32 platform = new Uint32(0);
        public Map<String, String> extend = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return MsgMaxType.redPacketServiceType;
        }

        @Override
        public Uint32 getCommandId() {
            return msgType;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.pageIndex);
            writer.writeString(this.yyVersion);
            writer.writeUint32(this.platform);
            ProtoMapWriter.writeStringMap(writer, this.extend);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.pageIndex = reader.readUint32();
            this.yyVersion = reader.readString();
            this.platform = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.extend);
        }
    }

    /** The red packets still to grab, by id. */
    public static class PGetRedPacketListRsp implements IEntProtocol {
        public static final Uint32 msgType = MsgMinType.getRedPacketListRspType;
        public Uint32 result = new Uint32(0);
        public Uint32 validRedPacketNum = new Uint32(0);
        public Map<String, Map<String, String>> redPacketList = new HashMap<String, Map<String, String>>();
        public Map<String, String> extend = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return MsgMaxType.redPacketServiceType;
        }

        @Override
        public Uint32 getCommandId() {
            return msgType;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.result);
            writer.writeUint32(this.validRedPacketNum);
            writer.writeUint32(new Uint32(this.redPacketList.size()));
            for (Map.Entry<String, Map<String, String>> entry : this.redPacketList.entrySet()) {
                writer.writeString(entry.getKey());
                ProtoMapWriter.writeStringMap(writer, entry.getValue());
            }
            ProtoMapWriter.writeStringMap(writer, this.extend);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.result = reader.readUint32();
            this.validRedPacketNum = reader.readUint32();
            for (long i = reader.readUint32().longValue(); i > 0; i--) {
                String key = reader.readString();
                Map<String, String> value = new HashMap<String, String>();
                ProtoMapReader.readStringMap(reader, value);
                this.redPacketList.put(key, value);
            }
            ProtoMapReader.readStringMap(reader, this.extend);
        }
    }

    public static class PGrabRedPacketReq implements IEntProtocol {
        public static final Uint32 msgType = MsgMinType.grabRedPacketReqType;
        public String redPacketId = "";
        public Map<String, String> extend = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return MsgMaxType.redPacketServiceType;
        }

        @Override
        public Uint32 getCommandId() {
            return msgType;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(this.redPacketId);
            ProtoMapWriter.writeStringMap(writer, this.extend);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.redPacketId = reader.readString();
            ProtoMapReader.readStringMap(reader, this.extend);
        }
    }

    /** Type 0 answers the user's own grab, type 1 tells the channel who grabbed. */
    public static class PGrabRedPacketRsp implements IEntProtocol {
        public static final Uint32 msgType = MsgMinType.grabRedPacketRspType;
        public Uint32 result = new Uint32(0);
        public Uint32 type = new Uint32(0);
        public Uint32 toUid = new Uint32(0);
        public Boolean isAnchor = false;
        public Uint32 totalGold = new Uint32(0);
        public Uint32 money = new Uint32(0);
        public Map<String, String> redPacketInfo = new HashMap<String, String>();
        public Map<String, String> ownerInfo = new HashMap<String, String>();
        public Map<String, String> lastMaxUserInfo = new HashMap<String, String>();
        public List<Map<String, String>> grabUserList = new ArrayList<Map<String, String>>();
        public Map<String, String> extend = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return MsgMaxType.redPacketServiceType;
        }

        @Override
        public Uint32 getCommandId() {
            return msgType;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.result);
            writer.writeUint32(this.type);
            writer.writeUint32(this.toUid);
            writer.writeBool(this.isAnchor);
            writer.writeUint32(this.totalGold);
            writer.writeUint32(this.money);
            ProtoMapWriter.writeStringMap(writer, this.redPacketInfo);
            ProtoMapWriter.writeStringMap(writer, this.ownerInfo);
            ProtoMapWriter.writeStringMap(writer, this.lastMaxUserInfo);
            writer.writeUint32(new Uint32(this.grabUserList.size()));
            for (Map<String, String> item : this.grabUserList) {
                ProtoMapWriter.writeStringMap(writer, item);
            }
            ProtoMapWriter.writeStringMap(writer, this.extend);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.result = reader.readUint32();
            this.type = reader.readUint32();
            this.toUid = reader.readUint32();
            this.isAnchor = reader.readBool();
            this.totalGold = reader.readUint32();
            this.money = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.redPacketInfo);
            ProtoMapReader.readStringMap(reader, this.ownerInfo);
            ProtoMapReader.readStringMap(reader, this.lastMaxUserInfo);
            ProtoMapReader.readStringMapList(reader, this.grabUserList);
            ProtoMapReader.readStringMap(reader, this.extend);
        }
    }

    public static class PAnchorGoldRemindReq implements IEntProtocol {
        public static final Uint32 msgType = MsgMinType.anchorGoldRemindReqType;
        public Uint32 anchorId = new Uint32(0);
        public String yyVersion = "";
        public Uint32 platform = new Uint32(0);
        public Map<String, String> extend = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return MsgMaxType.redPacketServiceType;
        }

        @Override
        public Uint32 getCommandId() {
            return msgType;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.anchorId);
            writer.writeString(this.yyVersion);
            writer.writeUint32(this.platform);
            ProtoMapWriter.writeStringMap(writer, this.extend);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.anchorId = reader.readUint32();
            this.yyVersion = reader.readString();
            this.platform = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.extend);
        }
    }

    public static class PAnchorGoldRemindRsp implements IEntProtocol {
        public static final Uint32 msgType = MsgMinType.anchorGoldRemindRspType;
        public Uint32 result = new Uint32(0);
        public Boolean goldRemind = false;
        public String remindText = "";
        public Map<String, String> extend = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return MsgMaxType.redPacketServiceType;
        }

        @Override
        public Uint32 getCommandId() {
            return msgType;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.result);
            writer.writeBool(this.goldRemind);
            writer.writeString(this.remindText);
            ProtoMapWriter.writeStringMap(writer, this.extend);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.result = reader.readUint32();
            this.goldRemind = reader.readBool();
            this.remindText = reader.readString();
            ProtoMapReader.readStringMap(reader, this.extend);
        }
    }

    /** An ad red packet sent in the channel. */
    public static class PAdRedPacketBC implements IEntProtocol {
        public static final Uint32 msgType = MsgMinType.adRedPacketBroadcastType;
        public Map<String, String> info = new HashMap<String, String>();
        public Map<String, String> extend = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return MsgMaxType.redPacketServiceType;
        }

        @Override
        public Uint32 getCommandId() {
            return msgType;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeStringMap(writer, this.info);
            ProtoMapWriter.writeStringMap(writer, this.extend);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            ProtoMapReader.readStringMap(reader, this.info);
            ProtoMapReader.readStringMap(reader, this.extend);
        }
    }
}
