/*
 * Defines the wire messages for the lottery-animation service and registers them with
 * ProtosMapper. Both message classes report service id 8808 plus their own sub id: 43 for the
 * request and 44 for the response. The request only encodes and the response only decodes. The
 * request writes platform and then a string map, while the response reads platform, result and
 * then a string map.
 */
package com.yy.mobile.ui.gift.hotball.core;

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

public class HotBallProtocols {

    /**
     * 注册协议
     */
    public static void registerProtocols() {
        // Called from the hot-ball core's constructor, so each core that is created registers both
        // classes again.
        ProtosMapper.registerProtos(new Class<?>[]{
                LotteryAnimationReq.class,
                LotteryAnimationRsp.class
        });
    }

    public static final class ServiceIds {
        /**
         * 协议id 抽奖动效 8808
         */
        public static final Uint32 serviceId = new Uint32(8808);
    }

    public static final class SubIds {
        /**
         * 请求
         */
        public static final Uint32 requestSubId = new Uint32(43);
        /**
         * 请求返回
         */
        public static final Uint32 responseSubId = new Uint32(44);
    }


    /**
     * 请求抽奖动效
     */
    public static class LotteryAnimationReq implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.serviceId;
        public static final Uint32 requestSubId = SubIds.requestSubId;

        /**
         * Defaults to 4 in the constructor and is written as the first field by encode.
         */
        public Uint32 platform;

        /**
         * Starts empty, so an unmodified request writes an empty map after the platform.
         */
        public Map<String, String> extendInfo;

        public LotteryAnimationReq() {
            platform = new Uint32(4);
            extendInfo = new HashMap<>();
        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return requestSubId;
        }

        /**
         * Field order here is the byte layout: platform first, then the map. Reordering them
         * changes what the receiver reads.
         */
        public void encode(ProtoPacket p) {
            ProtoWriter pw = new ProtoWriter();
            pw.writeUint32(platform);
            ProtoMapWriter.writeStringMap(pw, extendInfo);
            p.setData(pw.toBytes());
        }

        public void decode(ProtoPacket p) {
        }

        @Override
        public String toString() {
            return "LotteryAnimationReq{" +
                    "platform=" + platform +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }


    /**
     * 抽奖动效请求返回（8808_44）
     */
    public static class LotteryAnimationRsp implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.serviceId;
        public static final Uint32 responseSubId = SubIds.responseSubId;

        public Uint32 platform;
        /**
         * Stays null until decode runs, and the core calls intValue on it when forwarding the
         * reply.
         */
        public Uint32 result;
        public Map<String, String> extendInfo;


        public LotteryAnimationRsp() {
            extendInfo = new HashMap<>();
        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return responseSubId;
        }

        public void encode(ProtoPacket p) {

        }

        /**
         * Reads in the fixed order platform, result, map, matching the response layout. Map
         * entries are added into the extendInfo created by the constructor, so extendInfo is
         * non-null even before decode.
         */
        public void decode(ProtoPacket p) {
            ProtoReader pr = new ProtoReader(p.getData());
            platform = pr.readUint32();
            result = pr.readUint32();
            ProtoMapReader.readStringMap(pr, extendInfo);
        }

        @Override
        public String toString() {
            return "LotteryAnimationRsp{" +
                    "platform=" + platform +
                    ", result=" + result +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }

}
