package com.garvato.core.paosao;

import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint64;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Messages of the fan-group wish and gather module; every message has the module's service id and
 * its own TYPE.
 */
public class PaoSaoMessages {

    public static void registerProtocol() {
        ProtosMapper.registerProtos(QueryAnchorWishReq.class, AnchorWishRsp.class, QueryWishCountReq.class, WishCountMsg.class,
                PublishWishReq.class, WishPublishMsg.class, QueryWishConfigReq.class, WishConfigMsg.class, ListTeamsReq.class,
                TeamListMsg.class, StopWishMsg.class, ForwardWishReq.class, WishForwardRsp.class, WishStatusReq.class,
                QueryLimitReq.class, MedalUpdateMsg.class, QueryGroupGatherReq.class, GroupInfoMsg.class, WishStopBroadcast.class,
                GroupUpdateMsg.class, MemberUpdateMsg.class, NoopMsg.class);
    }

    public static class Module {
        public static final Uint32 NAME = new Uint32(8822);
    }

    public static class QueryAnchorWishReq implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(1);
        public Uint32 uid = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return Module.NAME;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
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

    /** The anchor's wish; result 0 is a wish in progress. */
    public static class AnchorWishRsp implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(2);
        public Uint32 result = new Uint32(0);
        public Uint32 uid = new Uint32(0);
        public Uint32 count = new Uint32(0);
        public String content = "";
        public Uint32 type = new Uint32(0);
        public Uint32 status = new Uint32(0);
        public Uint32 level = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return Module.NAME;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.result);
            writer.writeUint32(this.uid);
            writer.writeUint32(this.count);
            writer.writeString(this.content);
            writer.writeUint32(this.type);
            writer.writeUint32(this.status);
            writer.writeUint32(this.level);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.result = reader.readUint32();
            this.uid = reader.readUint32();
            this.count = reader.readUint32();
            this.content = reader.readString();
            this.type = reader.readUint32();
            this.status = reader.readUint32();
            this.level = reader.readUint32();
        }
    }

    public static class QueryWishCountReq implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(3);
        public Uint32 uid = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return Module.NAME;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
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

    public static class WishCountMsg implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(4);
        public Uint32 uid = new Uint32(0);
        public Uint32 count = new Uint32(0);
        public Uint32 type = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return Module.NAME;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.uid);
            writer.writeUint32(this.count);
            writer.writeUint32(this.type);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.uid = reader.readUint32();
            this.count = reader.readUint32();
            this.type = reader.readUint32();
        }
    }

    public static class PublishWishReq implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(5);
        public Uint32 uid = new Uint32(0);
        public Uint32 type = new Uint32(0);
        public String content = "";

        @Override
        public Uint32 getServiceId() {
            return Module.NAME;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.uid);
            writer.writeUint32(this.type);
            writer.writeString(this.content);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.uid = reader.readUint32();
            this.type = reader.readUint32();
            this.content = reader.readString();
        }
    }

    public static class WishPublishMsg implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(6);
        public Uint32 uid = new Uint32(0);
        public Uint32 type = new Uint32(0);
        public Uint32 count = new Uint32(0);
        public Uint32 status = new Uint32(0);
        public Uint32 level = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return Module.NAME;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.uid);
            writer.writeUint32(this.type);
            writer.writeUint32(this.count);
            writer.writeUint32(this.status);
            writer.writeUint32(this.level);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.uid = reader.readUint32();
            this.type = reader.readUint32();
            this.count = reader.readUint32();
            this.status = reader.readUint32();
            this.level = reader.readUint32();
        }
    }

    public static class QueryWishConfigReq implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(7);

        @Override
        public Uint32 getServiceId() {
            return Module.NAME;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
        }
    }

    public static class WishConfigMsg implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(8);
        public Uint32 type = new Uint32(0);
        public LinkedList<String> config = new LinkedList<String>();

        @Override
        public Uint32 getServiceId() {
            return Module.NAME;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.type);
            writer.writeUint32(new Uint32(this.config.size()));
            for (String item : this.config) {
                writer.writeString(item);
            }
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.type = reader.readUint32();
            for (long i = reader.readUint32().longValue(); i > 0; i--) {
                this.config.add(reader.readString());
            }
        }
    }

    public static class ListTeamsReq implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(9);
        public Uint32 uid = new Uint32(0);
        public Uint32 groupId = new Uint32(0);
        public Uint32 type = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return Module.NAME;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.uid);
            writer.writeUint32(this.groupId);
            writer.writeUint32(this.type);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.uid = reader.readUint32();
            this.groupId = reader.readUint32();
            this.type = reader.readUint32();
        }
    }

    public static class TeamListMsg implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(10);
        public Uint32 result = new Uint32(0);
        public Uint32 uid = new Uint32(0);
        public Uint32 type = new Uint32(0);
        public Uint32 status = new Uint32(0);
        public Uint32 count = new Uint32(0);
        public LinkedList<Map<String, String>> teams = new LinkedList<Map<String, String>>();

        @Override
        public Uint32 getServiceId() {
            return Module.NAME;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.result);
            writer.writeUint32(this.uid);
            writer.writeUint32(this.type);
            writer.writeUint32(this.status);
            writer.writeUint32(this.count);
            writer.writeUint32(new Uint32(this.teams.size()));
            for (Map<String, String> item : this.teams) {
                ProtoMapWriter.writeStringMap(writer, item);
            }
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.result = reader.readUint32();
            this.uid = reader.readUint32();
            this.type = reader.readUint32();
            this.status = reader.readUint32();
            this.count = reader.readUint32();
            ProtoMapReader.readStringMapList(reader, this.teams);
        }
    }

    public static class StopWishMsg implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(11);
        public Uint32 result = new Uint32(0);
        public Uint32 uid = new Uint32(0);
        public Uint32 type = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return Module.NAME;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.result);
            writer.writeUint32(this.uid);
            writer.writeUint32(this.type);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.result = reader.readUint32();
            this.uid = reader.readUint32();
            this.type = reader.readUint32();
        }
    }

    public static class ForwardWishReq implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(12);
        public Uint32 uid = new Uint32(0);
        public Uint32 wishId = new Uint32(0);
        public Uint32 groupId = new Uint32(0);
        public Uint32 toUid = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return Module.NAME;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.uid);
            writer.writeUint32(this.wishId);
            writer.writeUint32(this.groupId);
            writer.writeUint32(this.toUid);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.uid = reader.readUint32();
            this.wishId = reader.readUint32();
            this.groupId = reader.readUint32();
            this.toUid = reader.readUint32();
        }
    }

    public static class WishForwardRsp implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(13);
        public Uint32 result = new Uint32(0);
        public Uint32 wishId = new Uint32(0);
        public Uint32 fromUid = new Uint32(0);
        public Uint32 toUid = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return Module.NAME;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.result);
            writer.writeUint32(this.wishId);
            writer.writeUint32(this.fromUid);
            writer.writeUint32(this.toUid);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.result = reader.readUint32();
            this.wishId = reader.readUint32();
            this.fromUid = reader.readUint32();
            this.toUid = reader.readUint32();
        }
    }

    public static class WishStatusReq implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(14);
        public Uint32 uid = new Uint32(0);
        public Uint32 type = new Uint32(0);
        public Uint32 count = new Uint32(0);
        public Uint64 wishId = new Uint64(0);
        public Map<String, String> extra = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return Module.NAME;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.uid);
            writer.writeUint32(this.type);
            writer.writeUint32(this.count);
            writer.writeUint64(this.wishId);
            ProtoMapWriter.writeStringMap(writer, this.extra);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.uid = reader.readUint32();
            this.type = reader.readUint32();
            this.count = reader.readUint32();
            this.wishId = reader.readUint64();
            ProtoMapReader.readStringMap(reader, this.extra);
        }
    }

    public static class QueryLimitReq implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(15);
        public Uint32 uid = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return Module.NAME;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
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

    public static class MedalUpdateMsg implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(16);
        public Uint32 result = new Uint32(0);
        public Uint32 limit = new Uint32(0);
        public Uint32 num = new Uint32(0);
        public Uint32 uid = new Uint32(0);
        public Uint32 medalLevel = new Uint32(0);
        public Uint32 medalCount = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return Module.NAME;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.result);
            writer.writeUint32(this.limit);
            writer.writeUint32(this.num);
            writer.writeUint32(this.uid);
            writer.writeUint32(this.medalLevel);
            writer.writeUint32(this.medalCount);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.result = reader.readUint32();
            this.limit = reader.readUint32();
            this.num = reader.readUint32();
            this.uid = reader.readUint32();
            this.medalLevel = reader.readUint32();
            this.medalCount = reader.readUint32();
        }
    }

    public static class QueryGroupGatherReq implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(17);
        public Uint32 uid = new Uint32(0);
        public Uint32 groupId = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return Module.NAME;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.uid);
            writer.writeUint32(this.groupId);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.uid = reader.readUint32();
            this.groupId = reader.readUint32();
        }
    }

    public static class GroupInfoMsg implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(18);
        public Uint32 groupId = new Uint32(0);
        public String name = "";
        public Uint32 type = new Uint32(0);
        public Uint32 status = new Uint32(0);
        public Uint32 gatherCount = new Uint32(0);
        public Uint32 total = new Uint32(0);
        public Uint32 uid = new Uint32(0);
        public String nickname = "";
        public Uint32 level = new Uint32(0);
        public Uint32 rank = new Uint32(0);
        public Uint32 role = new Uint32(0);
        public Uint32 state = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return Module.NAME;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.groupId);
            writer.writeString(this.name);
            writer.writeUint32(this.type);
            writer.writeUint32(this.status);
            writer.writeUint32(this.gatherCount);
            writer.writeUint32(this.total);
            writer.writeUint32(this.uid);
            writer.writeString(this.nickname);
            writer.writeUint32(this.level);
            writer.writeUint32(this.rank);
            writer.writeUint32(this.role);
            writer.writeUint32(this.state);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.groupId = reader.readUint32();
            this.name = reader.readString();
            this.type = reader.readUint32();
            this.status = reader.readUint32();
            this.gatherCount = reader.readUint32();
            this.total = reader.readUint32();
            this.uid = reader.readUint32();
            this.nickname = reader.readString();
            this.level = reader.readUint32();
            this.rank = reader.readUint32();
            this.role = reader.readUint32();
            this.state = reader.readUint32();
        }
    }

    public static class WishStopBroadcast implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(19);
        public Uint32 uid = new Uint32(0);
        public Uint32 wishId = new Uint32(0);
        public Uint32 groupId = new Uint32(0);
        public Uint32 state = new Uint32(0);
        public Uint32 type = new Uint32(0);
        public Uint32 status = new Uint32(0);
        public String content = "";
        public Map<String, String> extra = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return Module.NAME;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.uid);
            writer.writeUint32(this.wishId);
            writer.writeUint32(this.groupId);
            writer.writeUint32(this.state);
            writer.writeUint32(this.type);
            writer.writeUint32(this.status);
            writer.writeString(this.content);
            ProtoMapWriter.writeStringMap(writer, this.extra);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.uid = reader.readUint32();
            this.wishId = reader.readUint32();
            this.groupId = reader.readUint32();
            this.state = reader.readUint32();
            this.type = reader.readUint32();
            this.status = reader.readUint32();
            this.content = reader.readString();
            ProtoMapReader.readStringMap(reader, this.extra);
        }
    }

    public static class GroupUpdateMsg implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(20);
        public Uint32 groupId = new Uint32(0);
        public String name = "";
        public Uint32 count = new Uint32(0);
        public Map<String, String> extra = new HashMap<String, String>();
        public Uint32 uid = new Uint32(0);
        public String nickname = "";

        @Override
        public Uint32 getServiceId() {
            return Module.NAME;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.groupId);
            writer.writeString(this.name);
            writer.writeUint32(this.count);
            ProtoMapWriter.writeStringMap(writer, this.extra);
            writer.writeUint32(this.uid);
            writer.writeString(this.nickname);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.groupId = reader.readUint32();
            this.name = reader.readString();
            this.count = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.extra);
            this.uid = reader.readUint32();
            this.nickname = reader.readString();
        }
    }

    public static class MemberUpdateMsg implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(21);
        public Uint32 result = new Uint32(0);
        public Uint32 count = new Uint32(0);
        public Uint32 type = new Uint32(0);
        public Uint32 status = new Uint32(0);
        public Uint32 uid = new Uint32(0);
        public String name = "";
        public Uint32 total = new Uint32(0);
        public Uint32 role = new Uint32(0);
        public String nickname = "";
        public Uint32 level = new Uint32(0);
        public Uint32 rank = new Uint32(0);
        public Uint32 state = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return Module.NAME;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.result);
            writer.writeUint32(this.count);
            writer.writeUint32(this.type);
            writer.writeUint32(this.status);
            writer.writeUint32(this.uid);
            writer.writeString(this.name);
            writer.writeUint32(this.total);
            writer.writeUint32(this.role);
            writer.writeString(this.nickname);
            writer.writeUint32(this.level);
            writer.writeUint32(this.rank);
            writer.writeUint32(this.state);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.result = reader.readUint32();
            this.count = reader.readUint32();
            this.type = reader.readUint32();
            this.status = reader.readUint32();
            this.uid = reader.readUint32();
            this.name = reader.readString();
            this.total = reader.readUint32();
            this.role = reader.readUint32();
            this.nickname = reader.readString();
            this.level = reader.readUint32();
            this.rank = reader.readUint32();
            this.state = reader.readUint32();
        }
    }

    public static class NoopMsg implements IEntProtocol {
        public static final Uint32 TYPE = new Uint32(22);

        @Override
        public Uint32 getServiceId() {
            return Module.NAME;
        }

        @Override
        public Uint32 getCommandId() {
            return TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
        }
    }
}
