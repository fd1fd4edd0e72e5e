package com.garvato.core.channel.revenue;

import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Messages of the revenue activities: the channel's activity pages, medals, competitions and
 * server-wide banners. Each class returns its service's and its own TYPE constant, so the core can
 * compare them by reference.
 */
public class RevenueProtocol {

    public static void registerProtocols() {
        ProtosMapper.registerProtos(ActListRequest.class, ActShowRequest.class, ActResolveRequest.class, MedalRequest.class,
                ActNormalResp.class, ActNewNormalResp.class, ActUrlResp.class, ActResolveResp.class, ActTagResp.class,
                ActBroadcastResp.class, MedalResp.class, QuanfuBroadcast.class, CompetAckResp.class, CompetStopPush.class,
                TeamCompetRequest.class, TeamCompetResp.class, TeamCompetStopPush.class, TeamCompetNoticePush.class,
                ActCompetResp.class, WebRefreshPush.class);
    }

    public static class ServiceType {
        public static final Uint32 ACT_SERVICE = new Uint32(8843);
        public static final Uint32 COMPET_SERVICE = new Uint32(8844);
        public static final Uint32 TEAM_COMPET_SERVICE = new Uint32(8845);
        public static final Uint32 COMPET_ACT_SERVICE = new Uint32(8846);
    }

    /** Asks for the activities of the channel. */
    public static class ActListRequest implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(1);
        public Map<String, Uint32> params = new HashMap<String, Uint32>();

        @Override
        public Uint32 getServiceId() {
            return ServiceType.ACT_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(new Uint32(this.params.size()));
            for (Map.Entry<String, Uint32> entry : this.params.entrySet()) {
                writer.writeString(entry.getKey());
                writer.writeUint32(entry.getValue());
            }
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            ProtoMapReader.readNumberMap(reader, this.params);
        }
    }

    public static class ActShowRequest implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(2);
        public Map<String, Uint32> params = new HashMap<String, Uint32>();

        @Override
        public Uint32 getServiceId() {
            return ServiceType.ACT_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(new Uint32(this.params.size()));
            for (Map.Entry<String, Uint32> entry : this.params.entrySet()) {
                writer.writeString(entry.getKey());
                writer.writeUint32(entry.getValue());
            }
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            ProtoMapReader.readNumberMap(reader, this.params);
        }
    }

    /** Asks for the web address of an activity. */
    public static class ActResolveRequest implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(3);
        public String actUrl = "";

        @Override
        public Uint32 getServiceId() {
            return ServiceType.ACT_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(this.actUrl);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.actUrl = reader.readString();
        }
    }

    public static class MedalRequest implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(4);
        public Uint32 topSid = new Uint32(0);
        public Uint32 subSid = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return ServiceType.ACT_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.topSid);
            writer.writeUint32(this.subSid);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.topSid = reader.readUint32();
            this.subSid = reader.readUint32();
        }
    }

    /** An activity page to open or close; info holds newActUrl, tags the activity name and id. */
    public static class ActNormalResp implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(5);
        public Uint32 enabled = new Uint32(0);
        public String message = "";
        public Map<String, String> info = new HashMap<String, String>();
        public Map<String, String> tags = new HashMap<String, String>();
        public Map<String, Uint32> extras = new HashMap<String, Uint32>();

        @Override
        public Uint32 getServiceId() {
            return ServiceType.ACT_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.enabled);
            writer.writeString(this.message);
            ProtoMapWriter.writeStringMap(writer, this.info);
            ProtoMapWriter.writeStringMap(writer, this.tags);
            writer.writeUint32(new Uint32(this.extras.size()));
            for (Map.Entry<String, Uint32> entry : this.extras.entrySet()) {
                writer.writeString(entry.getKey());
                writer.writeUint32(entry.getValue());
            }
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.enabled = reader.readUint32();
            this.message = reader.readString();
            ProtoMapReader.readStringMap(reader, this.info);
            ProtoMapReader.readStringMap(reader, this.tags);
            ProtoMapReader.readNumberMap(reader, this.extras);
        }
    }

    public static class ActNewNormalResp implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(6);
        public Uint32 enabled = new Uint32(0);
        public String message = "";
        public Map<String, String> info = new HashMap<String, String>();
        public Map<String, String> tags = new HashMap<String, String>();
        public Map<String, Uint32> extras = new HashMap<String, Uint32>();

        @Override
        public Uint32 getServiceId() {
            return ServiceType.ACT_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.enabled);
            writer.writeString(this.message);
            ProtoMapWriter.writeStringMap(writer, this.info);
            ProtoMapWriter.writeStringMap(writer, this.tags);
            writer.writeUint32(new Uint32(this.extras.size()));
            for (Map.Entry<String, Uint32> entry : this.extras.entrySet()) {
                writer.writeString(entry.getKey());
                writer.writeUint32(entry.getValue());
            }
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.enabled = reader.readUint32();
            this.message = reader.readString();
            ProtoMapReader.readStringMap(reader, this.info);
            ProtoMapReader.readStringMap(reader, this.tags);
            ProtoMapReader.readNumberMap(reader, this.extras);
        }
    }

    public static class ActUrlResp implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(7);
        public String url = "";
        public Map<String, String> tags = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return ServiceType.ACT_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(this.url);
            ProtoMapWriter.writeStringMap(writer, this.tags);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.url = reader.readString();
            ProtoMapReader.readStringMap(reader, this.tags);
        }
    }

    public static class ActResolveResp implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(8);
        public String url = "";
        public Map<String, String> tags = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return ServiceType.ACT_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(this.url);
            ProtoMapWriter.writeStringMap(writer, this.tags);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.url = reader.readString();
            ProtoMapReader.readStringMap(reader, this.tags);
        }
    }

    public static class ActTagResp implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(9);
        public String url = "";
        public Map<String, String> tags = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return ServiceType.ACT_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(this.url);
            ProtoMapWriter.writeStringMap(writer, this.tags);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.url = reader.readString();
            ProtoMapReader.readStringMap(reader, this.tags);
        }
    }

    public static class ActBroadcastResp implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(10);
        public String url = "";
        public Map<String, String> tags = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return ServiceType.ACT_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(this.url);
            ProtoMapWriter.writeStringMap(writer, this.tags);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.url = reader.readString();
            ProtoMapReader.readStringMap(reader, this.tags);
        }
    }

    public static class MedalResp implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(11);
        public Map<String, String> info = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return ServiceType.ACT_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeStringMap(writer, this.info);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            ProtoMapReader.readStringMap(reader, this.info);
        }
    }

    /** A server-wide banner. */
    public static class QuanfuBroadcast implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(12);
        public String url = "";
        public String json = "";

        @Override
        public Uint32 getServiceId() {
            return ServiceType.ACT_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(this.url);
            writer.writeString(this.json);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.url = reader.readString();
            this.json = reader.readString();
        }
    }

    public static class CompetAckResp implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(1);
        public Uint32 enabled = new Uint32(0);
        public Uint32 timeout = new Uint32(0);
        public String message = "";
        public Map<String, String> extras = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return ServiceType.COMPET_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.enabled);
            writer.writeUint32(this.timeout);
            writer.writeString(this.message);
            ProtoMapWriter.writeStringMap(writer, this.extras);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.enabled = reader.readUint32();
            this.timeout = reader.readUint32();
            this.message = reader.readString();
            ProtoMapReader.readStringMap(reader, this.extras);
        }
    }

    public static class CompetStopPush implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(2);
        public Uint32 result = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return ServiceType.COMPET_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.result);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.result = reader.readUint32();
        }
    }

    public static class TeamCompetRequest implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(1);
        public String source = "";
        public Uint32 topSid = new Uint32(0);
        public Uint32 subSid = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return ServiceType.TEAM_COMPET_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(this.source);
            writer.writeUint32(this.topSid);
            writer.writeUint32(this.subSid);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.source = reader.readString();
            this.topSid = reader.readUint32();
            this.subSid = reader.readUint32();
        }
    }

    public static class TeamCompetResp implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(2);
        public Uint32 enabled = new Uint32(0);
        public Uint32 timeout = new Uint32(0);
        public String url = "";
        public String message = "";
        public Map<String, String> extras = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return ServiceType.TEAM_COMPET_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.enabled);
            writer.writeUint32(this.timeout);
            writer.writeString(this.url);
            writer.writeString(this.message);
            ProtoMapWriter.writeStringMap(writer, this.extras);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.enabled = reader.readUint32();
            this.timeout = reader.readUint32();
            this.url = reader.readString();
            this.message = reader.readString();
            ProtoMapReader.readStringMap(reader, this.extras);
        }
    }

    public static class TeamCompetStopPush implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(3);
        public Uint32 result = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return ServiceType.TEAM_COMPET_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.result);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.result = reader.readUint32();
        }
    }

    public static class TeamCompetNoticePush implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(4);
        public Uint32 result = new Uint32(0);
        public Uint32 fromId = new Uint32(0);
        public String nickname = "";
        public String giftIcon = "";
        public Uint32 giftNum = new Uint32(0);
        public Uint32 kickNum = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return ServiceType.TEAM_COMPET_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.result);
            writer.writeUint32(this.fromId);
            writer.writeString(this.nickname);
            writer.writeString(this.giftIcon);
            writer.writeUint32(this.giftNum);
            writer.writeUint32(this.kickNum);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.result = reader.readUint32();
            this.fromId = reader.readUint32();
            this.nickname = reader.readString();
            this.giftIcon = reader.readString();
            this.giftNum = reader.readUint32();
            this.kickNum = reader.readUint32();
        }
    }

    public static class ActCompetResp implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(1);
        public Uint32 enabled = new Uint32(0);
        public String message = "";
        public Map<String, String> info = new HashMap<String, String>();
        public Map<String, String> tags = new HashMap<String, String>();
        public Map<String, Uint32> extras = new HashMap<String, Uint32>();

        @Override
        public Uint32 getServiceId() {
            return ServiceType.COMPET_ACT_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.enabled);
            writer.writeString(this.message);
            ProtoMapWriter.writeStringMap(writer, this.info);
            ProtoMapWriter.writeStringMap(writer, this.tags);
            writer.writeUint32(new Uint32(this.extras.size()));
            for (Map.Entry<String, Uint32> entry : this.extras.entrySet()) {
                writer.writeString(entry.getKey());
                writer.writeUint32(entry.getValue());
            }
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.enabled = reader.readUint32();
            this.message = reader.readString();
            ProtoMapReader.readStringMap(reader, this.info);
            ProtoMapReader.readStringMap(reader, this.tags);
            ProtoMapReader.readNumberMap(reader, this.extras);
        }
    }

    public static class WebRefreshPush implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(2);
        public String url = "";
        public Map<String, String> tags = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return ServiceType.COMPET_ACT_SERVICE;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(this.url);
            ProtoMapWriter.writeStringMap(writer, this.tags);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.url = reader.readString();
            ProtoMapReader.readStringMap(reader, this.tags);
        }
    }
}
