/*
 * Defines the four packet types of the screen-capture service and their byte layouts. Packets sent
 * by the client write fields with ProtoWriter and those received read them with ProtoReader, each
 * in a fixed order: otp, guid and a string map for the start request, a Uint32 result and a map
 * for both responses, and only a map for the data-transfer request, which travels both ways.
 * registerProtocols hands all four classes to ProtosMapper.
 */
package com.garvato.core.yyconnector;

import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

public class ScreenCapProtocols {
    /**
     * Called from the ScreenCapManager constructor, so it runs once per manager instance.
     */
    public static void registerProtocols() {
        ProtosMapper.register(ScreenCapStartReq.class, ScreenCapStartRsp.class, ScreenCapDataTransReq.class, ScreenCapDataTransRsp.class);
    }

    public static final class ScreenCapService {
        /**
         * Every packet class here reports this id, and ScreenCapManager filters incoming packets
         * by it.
         */
        public static final Uint32 SERVICE_ID = new Uint32(4011);
    }

    /**
     * Types pair as request and response: 1 and 2 for start, 7 and 8 for data transfer.
     */
    public static class ScreenCapMsgTypes {
        //移动端给服务器
        public static final Uint32 START_REQ_TYPE = new Uint32(1);
        //服务器给移动端
        public static final Uint32 START_RSP_TYPE = new Uint32(2);
        /**
         * Type 7 goes both ways: the client sends stopconnect, the server sends getuid or
         * stopconnect.
         */
        public static final Uint32 DATA_TRANS_REQ_TYPE = new Uint32(7);
        //服务器给移动端
        public static final Uint32 DATA_TRANS_RSP_TYPE = new Uint32(8);
    }

    /**
     * Client-to-server only, so decode is left empty.
     */
    public static class ScreenCapStartReq implements IEntProtocol {

        public static final String GAME_ID_KEY = "gameId";
        public static final Uint32 SERVICE_ID = ScreenCapService.SERVICE_ID;
        public static final Uint32 START_REQ_TYPE = ScreenCapMsgTypes.START_REQ_TYPE;

        public String otp = "";
        public String guid = "";
        /**
         * Extra key-value pairs such as gameId, written after otp and guid.
         */
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return START_REQ_TYPE;
        }

        /**
         * Writes otp, then guid, then the map; reordering these changes the byte layout. A null
         * extendInfo omits the map, so the bytes end after guid.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            //otp
            writer.writeString(otp);
            //guid
            writer.writeString(guid);
            //extendInfo
            if (extendInfo != null) {
                ProtoMapWriter.writeStringMap(writer, extendInfo);
            }
            packet.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket protoPacket) {
            //客户端不需要实现从服务器解析协议
        }

        @Override
        public String toString() {
            return "IScreenCapLiveStartReq{" +
                    "guid=" + guid +
                    ", otp=" + otp +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }

    /**
     * Server-to-client only, so encode is left empty; ScreenCapManager forwards its result as an
     * int.
     */
    public static class ScreenCapStartRsp implements IEntProtocol {

        public static final Uint32 SERVICE_ID = ScreenCapService.SERVICE_ID;
        public static final Uint32 START_RSP_TYPE = ScreenCapMsgTypes.START_RSP_TYPE;

        /**
         * Null until decode runs.
         */
        public Uint32 result;
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return START_RSP_TYPE;
        }

        public void encode(ProtoPacket protoPacket) {
            //客户端不用实现
        }

        public void decode(ProtoPacket packet) {
            // Reads result first and the map second, mirroring the sender's layout.
            ProtoReader reader = new ProtoReader(packet.getBytes());
            //result
            result = reader.readUint32();
            //extendinfo
            ProtoMapReader.readStringMap(reader, extendInfo);
        }

        @Override
        public String toString() {
            return "IScreenCapLiveStartRsp{" +
                    ", result='" + result + '\'' +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }

    /**
     * Carries commands in extendInfo under the cmd key, and getuid packets carry the uid under the
     * uid key; both encode and decode use the same layout, just the string map.
     */
    public static class ScreenCapDataTransReq implements IEntProtocol {

        public static final String CMD_KEY = "cmd";
        public static final String STOP_CONNECT_CMD = "stopconnect";
        public static final String GET_UID_CMD = "getuid";
        public static final String UID_KEY = "uid";
        public static final Uint32 SERVICE_ID = ScreenCapService.SERVICE_ID;
        public static final Uint32 DATA_TRANS_REQ_TYPE = ScreenCapMsgTypes.DATA_TRANS_REQ_TYPE;

        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return DATA_TRANS_REQ_TYPE;
        }

        /**
         * A null extendInfo writes no map, giving an empty payload.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            //extendInfo
            if (extendInfo != null) {
                ProtoMapWriter.writeStringMap(writer, extendInfo);
            }
            packet.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket protoPacket) {
            // Reads the single string map that encode writes.
            ProtoReader reader = new ProtoReader(protoPacket.getBytes());
            //extendInfo
            ProtoMapReader.readStringMap(reader,extendInfo);
        }

        @Override
        public String toString() {
            return "IScreenCapLiveDataTransReq{" +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }

    /**
     * Server-to-client only, with the same layout as the start response; ScreenCapManager only
     * logs it.
     */
    public static class ScreenCapDataTransRsp implements IEntProtocol{

        public static final Uint32 SERVICE_ID = ScreenCapService.SERVICE_ID;
        public static final Uint32 DATA_TRANS_RSP_TYPE = ScreenCapMsgTypes.DATA_TRANS_RSP_TYPE;

        /**
         * Null until decode runs.
         */
        public Uint32 result;
        public Map<String,String> extendInfo = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return DATA_TRANS_RSP_TYPE;
        }

        public void decode(ProtoPacket protoPacket) {
            ProtoReader reader = new ProtoReader(protoPacket.getBytes());
            //result
            result = reader.readUint32();
            //extendinfo
            ProtoMapReader.readStringMap(reader,extendInfo);
        }

        public void encode(ProtoPacket protoPacket) {
            //客户端不用实现
        }

        @Override
        public String toString() {
            return "IScreenCapLiveDataTransRsp{" +
                    ", result='" + result + '\'' +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }
}
