/*
 * Defines a screen-capture live start request and its response as IEntProtocol messages that share
 * one service id and use separate start command ids. register hands both classes to ProtosMapper.
 * The request only serializes itself and the response only parses itself.
 */
package com.garvato.core.doubledevice;

import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

public class ScreenCapProtocol {
    /**
     * Passes both message classes to ProtosMapper in a single call.
     */
    public static void register(){
        ProtosMapper.registerProtos(new Class[]{ScreenCapLiveStartReq.class, ScreenCapLiveStartRsp.class});
    }

    public static final class ScreenCapModule {
        // service id
        public static final Uint32 SERVICE_ID = new Uint32(1012);
    }

    public static class ScreenCapCommands {
        // start
        public static final Uint32 START_REQ_CMD = new Uint32(0x3c);
        public static final Uint32 START_RSP_CMD = new Uint32(0x3d);
    }

    /**
     * Screen capture live start request.
     */
    public static class ScreenCapLiveStartReq implements IEntProtocol {
        /**
         * These copies of the module and command constants are what getServiceId and getCommandId
         * return.
         */
        public static final Uint32 SERVICE_ID = ScreenCapModule.SERVICE_ID;
        public static final Uint32 START_REQ_CMD = ScreenCapCommands.START_REQ_CMD;
        public Uint32 operation;

        public Uint32 gameId;

        public Map<String, String> extendInfo = new HashMap<>();

        /**
         * Writes operation, gameId and then the extendInfo map, always in that order, so the
         * reading side must expect the same layout. If extendInfo has been set to null, the map is
         * left out and the bytes end after gameId.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter protoWriter = new ProtoWriter();
            protoWriter.writeUint32(operation);
            protoWriter.writeUint32(gameId);

            if (extendInfo != null) {
                ProtoMapWriter.writeMap(protoWriter, extendInfo);
            }

            packet.setBytes(protoWriter.toBytes());
        }

        /**
         * Intentionally empty: the request never reads packet bytes.
         */
        public void decode(ProtoPacket packet) {

        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return START_REQ_CMD;
        }

        @Override
        public String toString() {
            return "IScreenCapLiveStartReq{" +
                    "operation=" + operation +
                    "gameid=" + gameId +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }

    /**
     * Screen capture live start response.
     */
    public static class ScreenCapLiveStartRsp implements IEntProtocol {
        public static final Uint32 SERVICE_ID = ScreenCapModule.SERVICE_ID;
        public static final Uint32 START_RSP_CMD = ScreenCapCommands.START_RSP_CMD;
        public Uint32 operation;
        public Uint32 result;
        /**
         * Unlike the request's String-keyed map, this one is keyed by Uint32, and decode never
         * fills it, so it stays an empty map.
         */
        public Map<Uint32, String> extendInfo = new HashMap<>();
        public Uint32 gameId;

        public void encode(ProtoPacket packet) {
        }

        /**
         * Reads exactly two uint32 values, result first and gameId second. operation is not read
         * and keeps whatever value it already had, which is null on a new instance.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader pr = new ProtoReader(packet.getBytes());
            result = pr.readUint32();
            gameId = pr.readUint32();
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return START_RSP_CMD;
        }

        @Override
        public String toString() {
            return "IScreenCapLiveStartRsp{" +
                    ", result='" + result +
                    "', operation =" + operation +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }
}
