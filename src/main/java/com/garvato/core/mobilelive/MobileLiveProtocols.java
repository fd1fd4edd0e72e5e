/*
 * Defines three request and response message pairs for mobile live queries (anchor HQ sound,
 * live-over hint, live achievement) and passes their classes to ProtosMapper.registerProtos. Each
 * message reports a service id from ServiceIds and a command uri from UriIds: the HQ-sound pair
 * uses ENT_SERVICE_ID and the other two pairs use LIVE_SERVICE_ID. Requests build their packet
 * body by writing a single string map through ProtoWriter. Responses read their fields back from
 * the packet buffer with ProtoReader in a fixed sequence. Here, encode on responses and decode on
 * requests are empty, so each class is only written or only read.
 */
package com.garvato.core.mobilelive;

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

/**
 * 移动直播：yy 相关协议
 */
public class MobileLiveProtocols {

    /**
     * Collects all six message classes of this file into one array and hands them to
     * ProtosMapper.registerProtos in a single call; a message class added to this file must also
     * be listed here to be part of that registration.
     */
    public static void registerProtocols() {
        Class<?>[] protocols = new Class<?>[]{
                QueryAnchorHQSoundReq.class, QueryAnchorHQSoundRsp.class,
                QueryLiveOverHintReq.class, QueryLiveOverHintRsp.class,
                QueryLiveAchievementReq.class, QueryLiveAchievementRsp.class
        };
        ProtosMapper.registerProtos(protocols);
    }

    /**
     * Service ids paired with the uris below: the HQ-sound messages use ENT_SERVICE_ID, and the
     * over-hint and achievement messages use LIVE_SERVICE_ID.
     */
    public static final class ServiceIds {
        public static final Uint32 ENT_SERVICE_ID = new Uint32(1012);
        public static final Uint32 LIVE_SERVICE_ID = new Uint32(9533);
    }

    /**
     * Each response uri is its request uri plus one: 0x83 to 0x84, 0x01 to 0x02, and 0x03 to 0x04.
     */
    public static class UriIds {
        public static final Uint32 ANCHOR_HQ_SOUND_REQ_URI = new Uint32(0x83);
        public static final Uint32 ANCHOR_HQ_SOUND_RSP_URI = new Uint32(0x84);

        public static final Uint32 OVER_HINT_REQ_URI = new Uint32(0x01);
        public static final Uint32 OVER_HINT_RSP_URI = new Uint32(0x02);
        public static final Uint32 ACHIEVEMENT_REQ_URI = new Uint32(0x03);
        public static final Uint32 ACHIEVEMENT_RSP_URI = new Uint32(0x04);
    }
  //////////////////////////// 1 查询主播高清音质 ////////////////////////////////
    /**
     * 查询主播高清音质信息
     */
    public static class QueryAnchorHQSoundReq implements IEntProtocol {
        /**
         * Created empty by the constructor and written by encode as the whole packet body, so
         * callers add entries to it rather than replacing it with null.
         */
        public Map<String, String> extraInfo; //扩展信息

        public QueryAnchorHQSoundReq() {
            this.extraInfo = new HashMap<String, String>();
        }

        @Override
        public Uint32 getServiceId() {
            return ServiceIds.ENT_SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return UriIds.ANCHOR_HQ_SOUND_REQ_URI;
        }

        @Override
        public void encode(ProtoPacket outPack) {
            // The body holds only the map; the writer's buffer becomes the packet's buffer,
            // replacing whatever outPack held.
            ProtoWriter outBuf = new ProtoWriter();
            ProtoMapWriter.writeMap(outBuf, extraInfo);
            outPack.setBuffer(outBuf.getBuffer());
        }

        /**
         * Left empty because this request is only encoded here.
         */
        @Override
        public void decode(ProtoPacket inPack) {

        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("PQueryAnchorHQSoundReq{");
            sb.append("extraInfo=").append(extraInfo);
            sb.append("}");
            return sb.toString();
        }
    }

    /**
     * 查询主播高清音质信息回应
     */
    public static class QueryAnchorHQSoundRsp implements IEntProtocol {
        /**
         * Both hold defaults from the constructor (result 0, isHQSound 1) until decode overwrites
         * them.
         */
        public Uint32               result;
        public Uint32               isHQSound;
        public Map<String, String>  extraInfo;      //扩展信息
        @Override
        public Uint32 getServiceId() {
            return ServiceIds.ENT_SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return UriIds.ANCHOR_HQ_SOUND_RSP_URI;
        }

        @Override
        public void encode(ProtoPacket outPack) {

        }

        /**
         * If decode is never called, the object reads as result 0, isHQSound 1 and an empty map.
         */
        public QueryAnchorHQSoundRsp() {
            this.result = new Uint32(0);
            this.isHQSound = new Uint32(1);
            this.extraInfo = new HashMap<String, String>();
        }

        @Override
        public void decode(ProtoPacket inPack) {
            // The order is fixed: uint32 result, then uint32 isHQSound, then the map. ProtoReader
            // pops values one after another, so reordering these lines would misread every later
            // field.
            ProtoReader entInBuf = new ProtoReader(inPack.getBuffer());
            this.result = entInBuf.popUint32();
            this.isHQSound = entInBuf.popUint32();
            ProtoMapReader.readMap(entInBuf, this.extraInfo);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("PQueryAnchorHQSoundRsp{");
            sb.append("extraInfo=").append(extraInfo);
            sb.append(", result=").append(result);
            sb.append(", isHQSound=").append(isHQSound);
            sb.append("}");
            return sb.toString();
        }
    }

    /////////////////////////// 2 查询直播结束提示 //////////////
    public static class QueryLiveOverHintReq implements IEntProtocol {
        /**
         * The only payload of this request; encode writes it as the whole packet body.
         */
        public Map<String, String> extend;

        public QueryLiveOverHintReq() {
            extend = new HashMap<String, String>();
        }

        @Override
        public Uint32 getServiceId() {
            return ServiceIds.LIVE_SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return UriIds.OVER_HINT_REQ_URI;
        }

        @Override
        public void encode(ProtoPacket outPack) {
            // Same layout as the HQ-sound request: a map alone makes up the body, and the writer's
            // buffer replaces the packet buffer.
            ProtoWriter outBuf = new ProtoWriter();
            ProtoMapWriter.writeMap(outBuf, extend);
            outPack.setBuffer(outBuf.getBuffer());
        }

        @Override
        public void decode(ProtoPacket inPack) {

        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("PQueryLiveOverHintReq{");
            sb.append("extend=").append(extend);
            sb.append("}");
            return sb.toString();
        }
    }

    public static class QueryLiveOverHintRsp implements IEntProtocol {
        /**
         * The constructor does not set hintText, so it stays null until decode runs.
         */
        public String               hintText;       //提示文字
        public Map<String, String>  extraInfo;      //扩展信息

        @Override
        public Uint32 getServiceId() {
            return ServiceIds.LIVE_SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return UriIds.OVER_HINT_RSP_URI;
        }

        @Override
        public void encode(ProtoPacket outPack) {

        }

        public QueryLiveOverHintRsp() {
            this.extraInfo = new HashMap<String, String>();
        }

        @Override
        public void decode(ProtoPacket inPack) {
            // Reads a string first and then the map, which is the layout this response expects.
            ProtoReader entInBuf = new ProtoReader(inPack.getBuffer());
            this.hintText = entInBuf.popString();
            ProtoMapReader.readMap(entInBuf, this.extraInfo);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("PQueryLiveOverHintRsp{");
            sb.append("extraInfo=").append(extraInfo);
            sb.append(", hintText=").append(hintText);
            sb.append("}");
            return sb.toString();
        }
    }


    public static class QueryLiveAchievementReq implements IEntProtocol {
        /**
         * Serialized by encode as the entire request body; it starts as an empty map.
         */
        public Map<String, String> extend;

        public QueryLiveAchievementReq() {
            extend = new HashMap<String, String>();
        }

        @Override
        public Uint32 getServiceId() {
            return ServiceIds.LIVE_SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return UriIds.ACHIEVEMENT_REQ_URI;
        }

        @Override
        public void encode(ProtoPacket outPack) {
            // The request carries only the map, encoded the same way as the other two requests.
            ProtoWriter outBuf = new ProtoWriter();
            ProtoMapWriter.writeMap(outBuf, extend);
            outPack.setBuffer(outBuf.getBuffer());
        }

        @Override
        public void decode(ProtoPacket inPack) {

        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("PQueryLiveAchievementReq{");
            sb.append("extend=").append(extend);
            sb.append("}");
            return sb.toString();
        }
    }

    /**
     * The fields are read in declaration order. Fans and blue diamonds are signed ints, while
     * time, watchers and count are Uint32, and all of them stay null or 0 until decode.
     */
    public static class QueryLiveAchievementRsp implements IEntProtocol {

        //本场直播总时间
        public Uint32 liveTotalTime;
        //本场直播观看总人数
        public Uint32 liveTotalWatcher;
        //本场直播增粉数
        public int liveIncreaseFans;
        //本场直播送出蓝钻总数
        public int liveBlueDiamond;
        //直播场次
        public Uint32 liveCount;
        public String formatLine1;
        public String formatLine2;
        public String sharedId;
        public Map<String, String> extend;

        /**
         * Only extend is initialized here; the Uint32 and String fields stay null and the int
         * fields 0 until decode fills them.
         */
        public QueryLiveAchievementRsp() {
            extend = new HashMap<String, String>();
        }

        @Override
        public Uint32 getServiceId() {
            return ServiceIds.LIVE_SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return UriIds.ACHIEVEMENT_RSP_URI;
        }

        @Override
        public void encode(ProtoPacket outPack) {

        }

        @Override
        public void decode(ProtoPacket inPack) {
            // Wire layout: three uint32/int values for time, watchers and fans, then the
            // blue-diamond int, then a uint32 count, then three strings, then the map. Each pop
            // moves the reader forward, so this order must match the sender.
            ProtoReader entInBuf = new ProtoReader(inPack.getBuffer());

            liveTotalTime = entInBuf.popUint32();
            liveTotalWatcher = entInBuf.popUint32();
            // popInt is used for these two counts, unlike the popUint32 calls around them, so they
            // are read as signed values.
            liveIncreaseFans = entInBuf.popInt();
            liveBlueDiamond = entInBuf.popInt();
            liveCount = entInBuf.popUint32();
            formatLine1 = entInBuf.popString();
            formatLine2 = entInBuf.popString();
            sharedId = entInBuf.popString();

            // The map comes last, after all fixed fields and strings.
            ProtoMapReader.readMap(entInBuf, extend);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("PQueryLiveAchievementRsp{");
            sb.append("extend=").append(extend);
            sb.append(", liveTotalTime=").append(liveTotalTime);
            sb.append(", liveTotalWathcer=").append(liveTotalWatcher);
            sb.append(",liveIncreaseFans").append(liveIncreaseFans);
            sb.append(",liveBlueDiamond").append(liveBlueDiamond);
            sb.append(",liveCount").append(liveCount);
            sb.append(",formatLine1").append(formatLine1);
            sb.append(",formatLine2").append(formatLine2);
            sb.append(",sharedId").append(sharedId);
            // The error text is looked up in extend under the key "ErrorMsg"; when that key is
            // absent, get returns null and the builder prints "null".
            sb.append(",errorMsg").append(extend.get("ErrorMsg"));
            sb.append("}");
            return sb.toString();
        }
    }
}
