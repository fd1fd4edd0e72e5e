package com.garvato.core.paosao;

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
 * Messages of the fan-group (team) service.
 */
public class PaoSaoProtocol {

    public static void register() {
        ProtosMapper.registerProtos(GroupInfoReq.class, TeamInfoRsp.class, MedalInfoReq.class, UidGroupInfoRsp.class,
                TeamMateEnterBroadcast.class);
    }

    public static class PaoSaoUris {
        public static final Uint32 PAOSAO_URI = new Uint32(8842);
    }

    /** Asks for the team of a user. */
    public static class GroupInfoReq implements IEntProtocol {
        public static final Uint32 URI = new Uint32(1);
        public Uint32 uid = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return PaoSaoUris.PAOSAO_URI;
        }

        @Override
        public Uint32 getCommandId() {
            return URI;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.uid);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.uid = reader.readUint32();
        }
    }

    /** The user's team: t_name, t_id, t_medal_url, g_id, t_level ... in data. */
    public static class TeamInfoRsp implements IEntProtocol {
        public static final Uint32 URI = new Uint32(2);
        public Uint32 isTeammate = new Uint32(0);
        public Map<String, String> data = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return PaoSaoUris.PAOSAO_URI;
        }

        @Override
        public Uint32 getCommandId() {
            return URI;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.isTeammate);
            ProtoMapWriter.writeStringMap(writer, this.data);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.isTeammate = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.data);
        }
    }

    public static class MedalInfoReq implements IEntProtocol {
        public static final Uint32 URI = new Uint32(3);
        public Uint32 uid = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return PaoSaoUris.PAOSAO_URI;
        }

        @Override
        public Uint32 getCommandId() {
            return URI;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.uid);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.uid = reader.readUint32();
        }
    }

    public static class UidGroupInfoRsp implements IEntProtocol {
        public static final Uint32 URI = new Uint32(4);
        public Map<String, String> uidInfo = new HashMap<String, String>();
        public Map<String, String> data = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return PaoSaoUris.PAOSAO_URI;
        }

        @Override
        public Uint32 getCommandId() {
            return URI;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeStringMap(writer, this.uidInfo);
            ProtoMapWriter.writeStringMap(writer, this.data);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            ProtoMapReader.readStringMap(reader, this.uidInfo);
            ProtoMapReader.readStringMap(reader, this.data);
        }
    }

    /** A team mate entered the channel; encodedName is the team name in Base64. */
    public static class TeamMateEnterBroadcast implements IEntProtocol {
        public static final Uint32 URI = new Uint32(5);
        public Uint32 uid = new Uint32(0);
        public Uint32 channelId = new Uint32(0);
        public String nickname = "";
        public String encodedName = "";
        public Uint32 type = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return PaoSaoUris.PAOSAO_URI;
        }

        @Override
        public Uint32 getCommandId() {
            return URI;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.uid);
            writer.writeUint32(this.channelId);
            writer.writeString(this.nickname);
            writer.writeString(this.encodedName);
            writer.writeUint32(this.type);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.uid = reader.readUint32();
            this.channelId = reader.readUint32();
            this.nickname = reader.readString();
            this.encodedName = reader.readString();
            this.type = reader.readUint32();
        }
    }
}
