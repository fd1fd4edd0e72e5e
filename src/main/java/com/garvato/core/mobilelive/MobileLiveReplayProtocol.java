package com.garvato.core.mobilelive;

import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;
import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a replay plays back besides the video: the recorded flow of channel messages (chat,
 * gifts ...) between two times, and snapshots (gift resources, boss info).
 */
public class MobileLiveReplayProtocol {

    public static final class MsgMaxType {
        public static final Uint32 MOBILE_LIVE_REPLAY = new Uint32(9408);
    }

    public static final class MsgMinType {
        public static final Uint32 FLOW_REQ = new Uint32(1);
        public static final Uint32 FLOW_RES = new Uint32(2);
        public static final Uint32 SNAP_REQ = new Uint32(3);
        public static final Uint32 SNAP_RES = new Uint32(4);
    }

    public static void registerProtocols() {
        ProtosMapper.registerProtos(PMobileLiveReplayFlowReq.class, PMobileLiveReplayFlowRes.class,
                PMobileLiveReplaySnapReq.class, PMobileLiveReplaySnapRes.class);
    }

    /** One kind of recorded message asked for: the app and its max/min type. */
    public static class MobileLiveReplayTypeMarshall implements Marshallable {
        public String appid = "";
        public Uint32 max = new Uint32(0);
        public Uint32 min = new Uint32(0);

        public MobileLiveReplayTypeMarshall() {
        }

        public MobileLiveReplayTypeMarshall(String appid, Uint32 max, Uint32 min) {
            this.appid = appid;
            this.max = max;
            this.min = min;
        }

        @Override
        public void marshall(ProtoWriter writer) {
            writer.writeString(appid);
            writer.writeUint32(max);
            writer.writeUint32(min);
        }

        @Override
        public void unmarshall(ProtoReader reader) {
            appid = reader.readString();
            max = reader.readUint32();
            min = reader.readUint32();
        }

        @Override
        public String toString() {
            return "{" + appid + "," + max + "," + min + '}';
        }
    }

    /** One recorded message: its kind, when it was sent and its body. */
    public static class MobileLiveReplayFlowMarshall implements Marshallable {
        public String appid = "";
        public Uint32 max = new Uint32(0);
        public Uint32 min = new Uint32(0);
        public Uint32 ctime = new Uint32(0);
        public byte[] content = new byte[0];

        @Override
        public void marshall(ProtoWriter writer) {
            writer.writeString(appid);
            writer.writeUint32(max);
            writer.writeUint32(min);
            writer.writeUint32(ctime);
            writer.writeBytes(content);
        }

        @Override
        public void unmarshall(ProtoReader reader) {
            appid = reader.readString();
            max = reader.readUint32();
            min = reader.readUint32();
            ctime = reader.readUint32();
            content = reader.readBytes();
        }

        @Override
        public String toString() {
            return "{" + appid + "," + max + "," + min + ",ctime=" + ctime + '}';
        }
    }

    /** type 2: gift resources, type 3: boss info at snapTime. */
    public static class MobileLiveReplaySnapMarshall implements Marshallable {
        public Uint32 type = new Uint32(0);
        public Uint32 snapTime = new Uint32(0);
        public String content = "";

        @Override
        public void marshall(ProtoWriter writer) {
            writer.writeUint32(type);
            writer.writeUint32(snapTime);
            writer.writeString(content);
        }

        @Override
        public void unmarshall(ProtoReader reader) {
            type = reader.readUint32();
            snapTime = reader.readUint32();
            content = reader.readString();
        }

        @Override
        public String toString() {
            return "{type=" + type + ",snapTime=" + snapTime + '}';
        }
    }

    /** A recorded public chat line, the body of a chat flow entry. */
    public static class PTextChatServiceMarshall implements Marshallable {
        public Uint32 from = new Uint32(0);
        public Uint32 sid = new Uint32(0);
        public String nick = "";
        public TextChat textChat = new TextChat();

        public static class TextChat {
            public String msg = "";
        }

        @Override
        public void marshall(ProtoWriter writer) {
            writer.writeUint32(from);
            writer.writeUint32(sid);
            writer.writeString(nick);
            writer.writeString(textChat.msg);
        }

        @Override
        public void unmarshall(ProtoReader reader) {
            from = reader.readUint32();
            sid = reader.readUint32();
            nick = reader.readString();
            textChat.msg = reader.readString();
        }
    }

    public static class PMobileLiveReplayFlowReq implements IEntProtocol {
        public List<MobileLiveReplayTypeMarshall> typeList = new ArrayList<>();
        public Uint32 tid = new Uint32(0);
        public Uint32 sid = new Uint32(0);
        public String pkey = "";
        public Uint32 startTime = new Uint32(0);
        public Uint32 endTime = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MsgMaxType.MOBILE_LIVE_REPLAY;
        }

        @Override
        public Uint32 getCommandId() {
            return MsgMinType.FLOW_REQ;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeMarshallableList(writer, typeList);
            writer.writeUint32(tid);
            writer.writeUint32(sid);
            writer.writeString(pkey == null ? "" : pkey);
            writer.writeUint32(startTime);
            writer.writeUint32(endTime);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
        }

        @Override
        public String toString() {
            return "PMobileLiveReplayFlowReq{types=" + typeList + ", tid=" + tid + ", sid=" + sid + ", pkey=" + pkey
                    + ", " + startTime + "-" + endTime + ", extendInfo=" + extendInfo + '}';
        }
    }

    public static class PMobileLiveReplayFlowRes implements IEntProtocol {
        public Uint32 result = new Uint32(0);
        public List<MobileLiveReplayFlowMarshall> flowList = new ArrayList<>();
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MsgMaxType.MOBILE_LIVE_REPLAY;
        }

        @Override
        public Uint32 getCommandId() {
            return MsgMinType.FLOW_RES;
        }

        @Override
        public void encode(ProtoPacket packet) {
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            result = reader.readUint32();
            ProtoMapReader.readMarshallableList(reader, flowList, MobileLiveReplayFlowMarshall.class);
            ProtoMapReader.readStringMap(reader, extendInfo);
        }

        @Override
        public String toString() {
            return "PMobileLiveReplayFlowRes{result=" + result + ", flows=" + flowList.size() + '}';
        }
    }

    public static class PMobileLiveReplaySnapReq implements IEntProtocol {
        public List<Uint32> typeList = new ArrayList<>();
        public Uint32 tid = new Uint32(0);
        public Uint32 sid = new Uint32(0);
        public String pkey = "";
        public Uint32 startTime = new Uint32(0);
        public Uint32 endTime = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MsgMaxType.MOBILE_LIVE_REPLAY;
        }

        @Override
        public Uint32 getCommandId() {
            return MsgMinType.SNAP_REQ;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeUint32List(writer, typeList);
            writer.writeUint32(tid);
            writer.writeUint32(sid);
            writer.writeString(pkey == null ? "" : pkey);
            writer.writeUint32(startTime);
            writer.writeUint32(endTime);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
        }

        @Override
        public String toString() {
            return "PMobileLiveReplaySnapReq{types=" + typeList + ", tid=" + tid + ", sid=" + sid + ", pkey=" + pkey + '}';
        }
    }

    public static class PMobileLiveReplaySnapRes implements IEntProtocol {
        public Uint32 result = new Uint32(0);
        public List<MobileLiveReplaySnapMarshall> snapList = new ArrayList<>();
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MsgMaxType.MOBILE_LIVE_REPLAY;
        }

        @Override
        public Uint32 getCommandId() {
            return MsgMinType.SNAP_RES;
        }

        @Override
        public void encode(ProtoPacket packet) {
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            result = reader.readUint32();
            ProtoMapReader.readMarshallableList(reader, snapList, MobileLiveReplaySnapMarshall.class);
            ProtoMapReader.readStringMap(reader, extendInfo);
        }

        @Override
        public String toString() {
            return "PMobileLiveReplaySnapRes{result=" + result + ", snaps=" + snapList + '}';
        }
    }
}
