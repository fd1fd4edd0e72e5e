/*
 * Defines the lamp module's request and response messages for the YY binary protocol, plus one
 * fans ballot message. Request classes serialize their payload with a fresh ProtoWriter and append
 * its buffer to the outgoing ProtoPacket. Response classes read one string back from the incoming
 * packet with a ProtoReader. Every message reports its service and command ids through
 * getServiceId and getCommandId, taking the values from the two constant holder classes.
 * registerProtocols passes nineteen of the message classes to ProtosMapper in one call. Requests
 * leave decode empty and responses leave encode empty, so each class carries data in one direction
 * only.
 */
package com.yy.mobile.ui.likelamp.core;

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
 * <p> 点赞灯协议
 */
public class LampProtocols {

    /**
     *  公共模块号定义
     */
    public final static class LampCommonCodes {
        /** 点赞灯 */
        static public final Uint32 lampModuleId = new Uint32(5000);
        /** 粉丝团 */
        static public final Uint32 fansModuleId = new Uint32(9000);
    }


    /**
     *  点赞灯 command id 定义
     *  5000
     */
    public static class LampCommandCodes {
        /** 业务请求 */
        static public final Uint32 lampReqCommandId = new Uint32(0x0418);
        /** 业务响应 */
        static public final Uint32 lampRspCommandId = new Uint32(0x0419);
        /** 粉丝团投票 */
        static public final Uint32 fansBallotCommandId = new Uint32(0x0007);
        /** 月开通 */
        static public final Uint32 lampMonthStateReqCommandId = new Uint32(0x0420);
        /** 月开通 */
        static public final Uint32 lampMonthStateRspCommandId = new Uint32(0x0421);
        /** 配置 */
        static public final Uint32 lampConfigReqCommandId = new Uint32(0x0430);
        /** 配置 */
        static public final Uint32 lampConfigRspCommandId = new Uint32(0x0431);
        /** 重新开通 */
        static public final Uint32 lampAltRenewReqCommandId = new Uint32(0x043C);
        /** 重新开通 */
        static public final Uint32 lampRenewRspCommandId = new Uint32(0x043D);
        /** 重新开通 */
        static public final Uint32 lampRenewReqCommandId = new Uint32(0x043E);
        /** 重新开通 */
        static public final Uint32 lampAltRenewRspCommandId = new Uint32(0x043F);
        /** 点亮 */
        static public final Uint32 lampActiveRspCommandId = new Uint32(0x232B);

        /** 实时点亮 */
        static public final Uint32 lampTryReqCommandId = new Uint32(0x0442);
        /** 实时点亮 */
        static public final Uint32 lampTryRspCommandId = new Uint32(0x0443);
        /** 实时点亮 上传数据 */
        static public final Uint32 lampTryUploadReqCommandId = new Uint32(0x0444);
        /** 实时点亮 上传数据 */
        static public final Uint32 lampTryUploadRspCommandId = new Uint32(0x0445);

        /**
         * Used by LampNewUpdateReq and LampNewUpdateRsp. The response id is the request id plus
         * one, as with the business, month, config and try pairs. The two renew pairs do not step
         * by one.
         */
        static public final Uint32 lampNewUpdateReqCommandId = new Uint32(0x0446);
        static public final Uint32 lampNewUpdateRspCommandId = new Uint32(0x0447);

        /**
         * Used by LampBuyReq and LampBuyRsp. This pair also steps by one from request to response.
         */
        static public final Uint32 lampBuyReqCommandId = new Uint32(0x0448);
        static public final Uint32 lampBuyRspCommandId = new Uint32(0x0449);
    }

    /**
     * 注册协议列表
     */
    public static void registerProtocols() {
        // Passes nine request classes and ten response classes. FansSendBallotReq is not in this
        // array. A new message class reaches ProtosMapper only if it is added here.
        ProtosMapper.register(new Class[]{
                LampReq.class,
                LampRsp.class,
                LampMonthState.class,
                LampMonthStateRsp.class,
                LampConfigReq.class,
                LampConfigRsp.class,
                LampAltRenewReq.class,
                LampRenewRsp.class,
                LampRenewReq.class,
                LampAltRenewRsp.class,
                LampActiveRsp.class,
                LampTryReq.class,
                LampTryRsp.class,
                LampTryUploadReq.class,
                LampTryUploadRsp.class,
                LampNewUpdateReq.class,
                LampNewUpdateRsp.class,
                LampBuyReq.class,
                LampBuyRsp.class

        });
    }


    /**
     * 业务请求, 模块号 5000, 响应为 LampRsp
     */
    public static class LampReq  implements IEntProtocol {
        /**
         * These static fields point at the shared constants. Both getters therefore return the
         * same Uint32 instance on every call for every LampReq.
         */
        public final static Uint32 moduleId = LampCommonCodes.lampModuleId;
        public final static Uint32 commandId = LampCommandCodes.lampReqCommandId;

        /**
         * This string is the only payload. It starts as "", so a request sent without setting it
         * encodes an empty string instead of null.
         */
        public String jsonStr = "";

        @Override
        public Uint32 getServiceId() {
            return LampReq.moduleId;
        }

        @Override
        public Uint32 getCommandId() {
            return LampReq.commandId;
        }

        /**
         * Builds a new ProtoWriter for each call, so a reused LampReq never carries bytes from an
         * earlier encode. The buffer is taken only after the string is written, so it holds the
         * whole body.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(jsonStr);
            packet.write(writer.getBuffer());
        }

        /**
         * Left empty because this class is only sent. Decoding a packet into a LampReq leaves
         * jsonStr unchanged.
         */
        public void decode(ProtoPacket packet) {
        }

        @Override
        public String toString() {
            // The payload is wrapped in single quotes, so an unset request logs as
            // LampReq{jsonStr=''}.
            return "LampReq{" +
                    "jsonStr='" + jsonStr + '\'' +
                    '}';
        }
    }

    /**
     * The inbound side of the business exchange. Only decode does any work.
     */
    public static class LampRsp  implements IEntProtocol {
        public final static Uint32 moduleId = LampCommonCodes.lampModuleId;
        public final static Uint32 commandId = LampCommandCodes.lampRspCommandId;

        /**
         * Holds the raw string from the server. It stays "" until decode runs, so an empty value
         * can also mean no packet was decoded.
         */
        public String result = "";

        @Override
        public Uint32 getServiceId() {
            return LampRsp.moduleId;
        }

        @Override
        public Uint32 getCommandId() {
            return LampRsp.commandId;
        }

        public void encode(ProtoPacket packet) {
        }

        public void decode(ProtoPacket packet) {
            // The reader wraps the packet's buffer and reads exactly one string. Any later bytes
            // in the buffer are not read. Each call replaces the previous result.
            ProtoReader reader = new ProtoReader(packet.getBuffer());
            result = reader.readString();
        }

        @Override
        public String toString() {
            return "LampRsp{" +
                    "result='" + result + '\'' +
                    '}';
        }
    }


    /**
     * 粉丝团投票
     */
    public static class FansSendBallotReq  implements IEntProtocol {
        /**
         * Both counters start at Uint32(0). An unset ballot therefore encodes zero for the anchor
         * and zero for the count.
         */
        public Uint32 anchorUid =  new Uint32(0);
        public Uint32 count =  new Uint32(0);
        /**
         * Free-form string pairs written after the two numbers. An empty map is still written.
         */
        public Map<String,String> extend = new HashMap<String,String>();

        /**
         * This class has no static moduleId or commandId fields, unlike the lamp classes. The
         * getters read the fans module constant and the ballot command constant directly.
         */
        @Override
        public Uint32 getServiceId() {
            return LampCommonCodes.fansModuleId;
        }

        @Override
        public Uint32 getCommandId() {
            return LampCommandCodes.fansBallotCommandId;
        }

        /**
         * The field order is fixed: anchorUid, then count, then the extend map, all in one writer.
         * The receiver must read them in the same order. For example, anchorUid 0, count 0 and an
         * empty map still produce two numbers followed by an empty map.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(anchorUid);
            writer.writeUint32(count);
            ProtoMapWriter.writeMap(writer,extend);
            packet.write(writer.getBuffer());
        }

        /**
         * Left empty because the ballot message is only sent.
         */
        public void decode(ProtoPacket packet) {
        }

        @Override
        public String toString() {
            return "FansSendBallotReq{" +
                    "anchorUid=" + anchorUid +
                    ", count=" + count +
                    ", extend=" + extend +
                    '}';
        }
    }



    //-------------------------------------- ↓ 月开通协议 ↓ --------------------------------------------

    public static class LampMonthState  implements IEntProtocol {
        /**
         * This is the month state request even though its name has no Req suffix. It is registered
         * under the request command id.
         */
        public final static Uint32 moduleId = LampCommonCodes.lampModuleId;
        public final static Uint32 commandId = LampCommandCodes.lampMonthStateReqCommandId;

        /**
         * The payload is a single string, the same as the other lamp requests.
         */
        public String jsonStr = "";

        @Override
        public Uint32 getServiceId() {
            return LampMonthState.moduleId;
        }

        @Override
        public Uint32 getCommandId() {
            return LampMonthState.commandId;
        }

        /**
         * Same body layout as LampReq.encode. The server can tell the two apart only by their
         * command ids, not by the payload.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(jsonStr);
            packet.write(writer.getBuffer());
        }

        public void decode(ProtoPacket packet) {
        }

        @Override
        public String toString() {
            return "LampMonthState{" +
                    "jsonStr='" + jsonStr + '\'' +
                    '}';
        }
    }

    public static class LampMonthStateRsp  implements IEntProtocol {
        public final static Uint32 moduleId = LampCommonCodes.lampModuleId;
        public final static Uint32 commandId = LampCommandCodes.lampMonthStateRspCommandId;

        /**
         * The reply goes into a field named jsonStr, not result as in the other responses. Callers
         * must read jsonStr here.
         */
        public String jsonStr = "";

        @Override
        public Uint32 getServiceId() {
            return LampMonthStateRsp.moduleId;
        }

        @Override
        public Uint32 getCommandId() {
            return LampMonthStateRsp.commandId;
        }

        public void encode(ProtoPacket packet) {
        }

        public void decode(ProtoPacket packet) {
            // Reads one string from the packet buffer and overwrites jsonStr on each call.
            ProtoReader reader = new ProtoReader(packet.getBuffer());
            jsonStr = reader.readString();
        }

        @Override
        public String toString() {
            return "LampMonthStateRsp{" +
                    "jsonStr='" + jsonStr + '\'' +
                    '}';
        }
    }

    //-------------------------------------- ↑ 月开通协议 ↑ --------------------------------------------


    //-------------------------------------- ↓ 配置 ↓ --------------------------------------------


    public static class LampConfigReq  implements IEntProtocol {
        public final static Uint32 moduleId = LampCommonCodes.lampModuleId;
        public final static Uint32 commandId = LampCommandCodes.lampConfigReqCommandId;

        /**
         * The payload is the sid written as text. A numeric channel id must be turned into a
         * String by the caller before encode.
         */
        public String sid = "";

        @Override
        public Uint32 getServiceId() {
            return LampConfigReq.moduleId;
        }

        @Override
        public Uint32 getCommandId() {
            return LampConfigReq.commandId;
        }

        /**
         * Writes sid as the only field and nothing else.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(sid);
            packet.write(writer.getBuffer());
        }

        public void decode(ProtoPacket packet) {
        }

        @Override
        public String toString() {
            return "LampConfig{" +
                    "sid='" + sid + '\'' +
                    '}';
        }
    }

    public static class LampConfigRsp  implements IEntProtocol {
        public final static Uint32 moduleId = LampCommonCodes.lampModuleId;
        public final static Uint32 commandId = LampCommandCodes.lampConfigRspCommandId;

        /**
         * Raw config reply. It stays "" until decode has run.
         */
        public String result = "";

        @Override
        public Uint32 getServiceId() {
            return LampConfigRsp.moduleId;
        }

        @Override
        public Uint32 getCommandId() {
            return LampConfigRsp.commandId;
        }

        public void encode(ProtoPacket packet) {
        }

        public void decode(ProtoPacket packet) {
            // Reads one string; any bytes after it are left unread.
            ProtoReader reader = new ProtoReader(packet.getBuffer());
            result = reader.readString();
        }

        @Override
        public String toString() {
            return "LampConfigRsp{" +
                    "result='" + result + '\'' +
                    '}';
        }
    }


    //-------------------------------------- ↑ 配置 ↑ --------------------------------------------



    //-------------------------------------- ↓ 重新开通 ↓ -----------------------------------------------


    public static class LampRenewReq  implements IEntProtocol {
        public final static Uint32 moduleId = LampCommonCodes.lampModuleId;
        /**
         * This request uses command 0x043E. Its reply class LampRenewRsp uses 0x043D, which is one
         * lower.
         */
        public final static Uint32 commandId = LampCommandCodes.lampRenewReqCommandId;

        public String jsonStr = "";

        @Override
        public Uint32 getServiceId() {
            return LampRenewReq.moduleId;
        }

        @Override
        public Uint32 getCommandId() {
            return LampRenewReq.commandId;
        }

        /**
         * Same single-string body as the other lamp requests. Only the command id marks it as a
         * renew request.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(jsonStr);
            packet.write(writer.getBuffer());
        }

        public void decode(ProtoPacket packet) {
        }

        @Override
        public String toString() {
            return "LampRenewReq{" +
                    "jsonStr='" + jsonStr + '\'' +
                    '}';
        }
    }

    public static class LampRenewRsp  implements IEntProtocol {
        public final static Uint32 moduleId = LampCommonCodes.lampModuleId;
        /**
         * Receives under 0x043D. This is the id between LampAltRenewReq (0x043C) and LampRenewReq
         * (0x043E).
         */
        public final static Uint32 commandId = LampCommandCodes.lampRenewRspCommandId;

        public String result = "";

        @Override
        public Uint32 getServiceId() {
            return LampRenewRsp.moduleId;
        }

        @Override
        public Uint32 getCommandId() {
            return LampRenewRsp.commandId;
        }

        public void encode(ProtoPacket packet) {
        }

        public void decode(ProtoPacket packet) {
            // Reads the single reply string into result.
            ProtoReader reader = new ProtoReader(packet.getBuffer());
            result = reader.readString();
        }

        @Override
        public String toString() {
            return "LampRenewRsp{" +
                    "result='" + result + '\'' +
                    '}';
        }
    }


    public static class LampAltRenewReq  implements IEntProtocol {
        public final static Uint32 moduleId = LampCommonCodes.lampModuleId;
        /**
         * This second renew request uses 0x043C. Its reply, LampAltRenewRsp, uses 0x043F.
         */
        public final static Uint32 commandId = LampCommandCodes.lampAltRenewReqCommandId;

        public String jsonStr = "";

        @Override
        public Uint32 getServiceId() {
            return LampAltRenewReq.moduleId;
        }

        @Override
        public Uint32 getCommandId() {
            return LampAltRenewReq.commandId;
        }

        /**
         * Writes jsonStr as the only field. The body is identical in shape to LampRenewReq, so
         * only the command id separates the two.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(jsonStr);
            packet.write(writer.getBuffer());
        }

        public void decode(ProtoPacket packet) {
        }

        @Override
        public String toString() {
            return "LampRenewReq{" +
                    "jsonStr='" + jsonStr + '\'' +
                    '}';
        }
    }

    public static class LampAltRenewRsp  implements IEntProtocol {
        public final static Uint32 moduleId = LampCommonCodes.lampModuleId;
        /**
         * Receives under 0x043F, the highest of the four renew ids.
         */
        public final static Uint32 commandId = LampCommandCodes.lampAltRenewRspCommandId;

        public String result = "";

        @Override
        public Uint32 getServiceId() {
            return LampAltRenewRsp.moduleId;
        }

        @Override
        public Uint32 getCommandId() {
            return LampAltRenewRsp.commandId;
        }

        public void encode(ProtoPacket packet) {
        }

        public void decode(ProtoPacket packet) {
            // Reads one string into result and replaces any earlier value.
            ProtoReader reader = new ProtoReader(packet.getBuffer());
            result = reader.readString();
        }

        @Override
        public String toString() {
            return "LampRenewRsp{" +
                    "result='" + result + '\'' +
                    '}';
        }
    }

    //-------------------------------------- ↑ 重新开通 ↑ -----------------------------------------------


    //-------------------------------------- ↓ 点亮 ↓ -----------------------------------------------

    public static class LampActiveRsp  implements IEntProtocol {
        public final static Uint32 moduleId = LampCommonCodes.lampModuleId;
        /**
         * Its command id, 0x232B, lies outside the 0x04xx range the other lamp commands use. This
         * class only decodes.
         */
        public final static Uint32 commandId = LampCommandCodes.lampActiveRspCommandId;

        public String result = "";

        @Override
        public Uint32 getServiceId() {
            return LampActiveRsp.moduleId;
        }

        @Override
        public Uint32 getCommandId() {
            return LampActiveRsp.commandId;
        }

        public void encode(ProtoPacket packet) {
        }

        public void decode(ProtoPacket packet) {
            // Reads one string. Nothing is written back, because encode is empty.
            ProtoReader reader = new ProtoReader(packet.getBuffer());
            result = reader.readString();
        }

        @Override
        public String toString() {
            return "LampActiveRsp{" +
                    "result='" + result + '\'' +
                    '}';
        }
    }

    //-------------------------------------- ↑ 点亮 ↑ -----------------------------------------------


    //-------------------------------------- ↓ 实时点亮 ↓ -----------------------------------------------

    public static class LampTryReq  implements IEntProtocol {
        public final static Uint32 moduleId = LampCommonCodes.lampModuleId;
        /**
         * The try request uses 0x0442. Its reply, LampTryRsp, uses 0x0443.
         */
        public final static Uint32 commandId = LampCommandCodes.lampTryReqCommandId;

        public String jsonStr = "";

        @Override
        public Uint32 getServiceId() {
            return LampTryReq.moduleId;
        }

        @Override
        public Uint32 getCommandId() {
            return LampTryReq.commandId;
        }

        /**
         * Single-string body. A fresh writer is created on each call.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(jsonStr);
            packet.write(writer.getBuffer());
        }

        public void decode(ProtoPacket packet) {
        }

        @Override
        public String toString() {
            return "LampTryReq{" +
                    "jsonStr='" + jsonStr + '\'' +
                    '}';
        }
    }

    public static class LampTryRsp  implements IEntProtocol {
        public final static Uint32 moduleId = LampCommonCodes.lampModuleId;
        public final static Uint32 commandId = LampCommandCodes.lampTryRspCommandId;

        /**
         * Holds the try reply string, or "" before any decode.
         */
        public String result = "";

        @Override
        public Uint32 getServiceId() {
            return LampTryRsp.moduleId;
        }

        @Override
        public Uint32 getCommandId() {
            return LampTryRsp.commandId;
        }

        public void encode(ProtoPacket packet) {
        }

        public void decode(ProtoPacket packet) {
            // Reads one string from the packet buffer into result.
            ProtoReader reader = new ProtoReader(packet.getBuffer());
            result = reader.readString();
        }

        @Override
        public String toString() {
            return "LampTryRsp{" +
                    "result='" + result + '\'' +
                    '}';
        }
    }

    //-------------------------------------- ↑ 实时点亮 ↑ -----------------------------------------------




    //-------------------------------------- ↓ 实时点亮 上传数据 ↓ -----------------------------------------------

    public static class LampTryUploadReq  implements IEntProtocol {
        public final static Uint32 moduleId = LampCommonCodes.lampModuleId;
        /**
         * The upload request uses 0x0444. Its reply, LampTryUploadRsp, uses 0x0445.
         */
        public final static Uint32 commandId = LampCommandCodes.lampTryUploadReqCommandId;

        public String jsonStr = "";

        @Override
        public Uint32 getServiceId() {
            return LampTryUploadReq.moduleId;
        }

        @Override
        public Uint32 getCommandId() {
            return LampTryUploadReq.commandId;
        }

        /**
         * All upload data must be packed into jsonStr, since that is the only field written.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(jsonStr);
            packet.write(writer.getBuffer());
        }

        public void decode(ProtoPacket packet) {
        }

        @Override
        public String toString() {
            return "LampTryUploadReq{" +
                    "jsonStr='" + jsonStr + '\'' +
                    '}';
        }
    }

    public static class LampTryUploadRsp  implements IEntProtocol {
        public final static Uint32 moduleId = LampCommonCodes.lampModuleId;
        public final static Uint32 commandId = LampCommandCodes.lampTryUploadRspCommandId;

        /**
         * Holds the upload reply string, or "" before any decode.
         */
        public String result = "";

        @Override
        public Uint32 getServiceId() {
            return LampTryUploadRsp.moduleId;
        }

        @Override
        public Uint32 getCommandId() {
            return LampTryUploadRsp.commandId;
        }

        public void encode(ProtoPacket packet) {
        }

        public void decode(ProtoPacket packet) {
            // Reads one string and overwrites result.
            ProtoReader reader = new ProtoReader(packet.getBuffer());
            result = reader.readString();
        }

        @Override
        public String toString() {
            return "LampTryUploadRsp{" +
                    "result='" + result + '\'' +
                    '}';
        }
    }


    //-------------------------------------- ↑ 实时点亮 上传数据 ↑ -----------------------------------------------



    //-------------------------------------- ↓ 是否有新延款 ↓ -----------------------------------------------

    public static class LampNewUpdateReq  implements IEntProtocol {
        public final static Uint32 moduleId = LampCommonCodes.lampModuleId;
        /**
         * Uses 0x0446. Its reply, LampNewUpdateRsp, uses 0x0447.
         */
        public final static Uint32 commandId = LampCommandCodes.lampNewUpdateReqCommandId;

        public String jsonStr = "";

        @Override
        public Uint32 getServiceId() {
            return LampNewUpdateReq.moduleId;
        }

        @Override
        public Uint32 getCommandId() {
            return LampNewUpdateReq.commandId;
        }

        /**
         * Writes jsonStr as the only field.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(jsonStr);
            packet.write(writer.getBuffer());
        }

        public void decode(ProtoPacket packet) {
        }

        @Override
        public String toString() {
            return "LampNewUpdateReq{" +
                    "jsonStr='" + jsonStr + '\'' +
                    '}';
        }
    }


    public static class LampNewUpdateRsp  implements IEntProtocol {
        public final static Uint32 moduleId = LampCommonCodes.lampModuleId;
        public final static Uint32 commandId = LampCommandCodes.lampNewUpdateRspCommandId;

        /**
         * Holds the reply string, or "" before any decode.
         */
        public String result = "";

        @Override
        public Uint32 getServiceId() {
            return LampNewUpdateRsp.moduleId;
        }

        @Override
        public Uint32 getCommandId() {
            return LampNewUpdateRsp.commandId;
        }

        public void encode(ProtoPacket packet) {
        }

        public void decode(ProtoPacket packet) {
            // Reads one string from the buffer into result.
            ProtoReader reader = new ProtoReader(packet.getBuffer());
            result = reader.readString();
        }

        @Override
        public String toString() {
            return "LampNewUpdateRsp{" +
                    "result='" + result + '\'' +
                    '}';
        }
    }


    //-------------------------------------- ↑ 是否有新延款 ↑ -----------------------------------------------



    //-------------------------------------- ↓ 续费 ↓ -----------------------------------------------



    public static class LampBuyReq  implements IEntProtocol {
        public final static Uint32 moduleId = LampCommonCodes.lampModuleId;
        /**
         * Uses 0x0448. Its reply, LampBuyRsp, uses 0x0449.
         */
        public final static Uint32 commandId = LampCommandCodes.lampBuyReqCommandId;

        public String jsonStr = "";

        @Override
        public Uint32 getServiceId() {
            return LampBuyReq.moduleId;
        }

        @Override
        public Uint32 getCommandId() {
            return LampBuyReq.commandId;
        }

        /**
         * Writes jsonStr as the only field of the buy request.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(jsonStr);
            packet.write(writer.getBuffer());
        }

        public void decode(ProtoPacket packet) {
            // 这个接口没有返回
        }

        @Override
        public String toString() {
            return "LampBuyReq{" +
                    "jsonStr='" + jsonStr + '\'' +
                    '}';
        }
    }


    public static class LampBuyRsp  implements IEntProtocol {
        public final static Uint32 moduleId = LampCommonCodes.lampModuleId;
        /**
         * Receives under 0x0449, one above the buy request id.
         */
        public final static Uint32 commandId = LampCommandCodes.lampBuyRspCommandId;

        public String result = "";

        @Override
        public Uint32 getServiceId() {
            return LampBuyRsp.moduleId;
        }

        @Override
        public Uint32 getCommandId() {
            return LampBuyRsp.commandId;
        }

        public void encode(ProtoPacket packet) {
            // 这个接口没有请求的内容
        }

        /**
         * Reads one string into result. This is the only work the class does, because encode is
         * empty.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBuffer());
            result = reader.readString();
        }

        @Override
        public String toString() {
            return "LampBuyRsq{" +
                    "result='" + result + '\'' +
                    '}';
        }
    }

    //-------------------------------------- ↑ 续费 ↑ -----------------------------------------------


}
