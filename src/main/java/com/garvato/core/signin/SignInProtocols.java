/*
 * Defines the wire packets for the sign-in service: the service id, paired request and response
 * command ids, and one IEntProtocol class per packet. Requests serialize their own fields through
 * ProtoWriter, followed by a string map of extras. Responses read a Uint32 result, a JSON string
 * and the extras map, in that order, and leave parsing of the JSON to SignInInfoParser.
 * registerProtocols hands all eight classes to ProtosMapper and is called from the SignInCore
 * constructor.
 */
package com.garvato.core.signin;

import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.signin.info.CheckSignedRespInfo;
import com.garvato.core.signin.info.SignDetailsTodayRespInfo;
import com.garvato.core.signin.info.SignHistoryRespInfo;
import com.garvato.core.signin.info.SignInRespInfo;
import com.garvato.core.signin.info.SignInInfoParser;

import java.util.HashMap;
import java.util.Map;

public class SignInProtocols {

    public static final class SignInModuleId {
        /**
         * Every packet class reuses this single id, and SignInCore.onReceive compares against it
         * to filter incoming packets.
         */
        public static final Uint32 SERVICE_ID = new Uint32(3305);
    }

    public static class SignInCmd {

        /**签到*/
        public static final Uint32 SIGN_IN_REQ = new Uint32(1063);//签到
        /**
         * Each response id is its request id plus one: 1063/1064, 1061/1062, 1053/1054 and
         * 1065/1066.
         */
        public static final Uint32 SIGN_IN_RSP = new Uint32(1064);

        /**检测签到*/
        public static final Uint32 CHECK_SIGNED_REQ = new Uint32(1061);
        public static final Uint32 CHECK_SIGNED_RSP = new Uint32(1062);
        /**签到历史*/
        public static final Uint32 SIGN_HISTORY_REQ = new Uint32(1053);
        public static final Uint32 SIGN_HISTORY_RSP = new Uint32(1054);
        /**今日签到详情*/
        public static final Uint32 SIGN_DETAILS_TODAY_REQ = new Uint32(1065);
        public static final Uint32 SIGN_DETAILS_TODAY_RSP = new Uint32(1066);


    }

    /*注册签到协议*/
    public static void registerProtocols() {
        // Registers the four request classes and their four response classes in a single call. A
        // new packet type needs its class added here alongside its command constants.
        ProtosMapper.registerProtocols(new Class[] {
                        SignInProtocols.SignInRequest.class,
                        SignInProtocols.SignInResponse.class,
                        SignInProtocols.CheckSignedRequest.class,
                        SignInProtocols.CheckSignedResponse.class,
                        SignInProtocols.SignHistoryRequest.class,
                        SignInProtocols.SignHistoryResponse.class,
                        SignInProtocols.SignDetailsTodayRequest.class,
                        SignInProtocols.SignDetailsTodayResponse.class
                }
        );
    }


    /**
     * <pre>
     * 签到请求       COMMAND = 0x0427;
     * </pre>
     */
    public static class SignInRequest implements IEntProtocol {

        static public final Uint32 SERVICE_ID = SignInModuleId.SERVICE_ID;
        static public final Uint32 COMMAND = SignInCmd.SIGN_IN_REQ;

        public String signKey;
        public String signValue;
        /**
         * Defaults to an empty map, so encode writes a map even when the caller adds nothing.
         */
        public Map<String, String> extras = new HashMap<String, String>();

        /**
         * The wire order is signKey, signValue, then extras; whatever reads this body must use the
         * same order.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(signKey);
            writer.writeString(signValue);

            ProtoMapWriter.writeStringMap(writer, extras);
            packet.setBuffer(writer.toBuffer());
        }

        /**
         * Decoding is a no-op, so nothing is ever read back into a request object.
         */
        public void decode(ProtoPacket packet) {
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND;
        }
    }

    /**
     * <pre>
     * 签到响应       COMMAND = 0x0428;
     * </pre>
     */
    public static class SignInResponse implements IEntProtocol {

        static public final Uint32 SERVICE_ID = SignInModuleId.SERVICE_ID;
        static public final Uint32 COMMAND = SignInCmd.SIGN_IN_RSP;

        public Uint32 result;
        /**
         * Starts as null, unlike the empty-string default of the other responses, so
         * parseSignInInfo returns null if decode never assigned it.
         */
        public String infoJson;
        public Map<String, String> extras = new HashMap<String, String>();

        public void encode(ProtoPacket packet) {
        }

        /**
         * Reads result, infoJson and extras in that fixed order. Reordering these reads would
         * misalign every later field.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBuffer());
            result = reader.readUint32();
            infoJson = reader.readString();
            ProtoMapReader.readStringMap(reader, extras);
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND;
        }

        /**
         * Hands the raw JSON to SignInInfoParser and returns its result, or returns null when
         * infoJson is null.
         */
        public SignInRespInfo parseSignInInfo() {
            if (infoJson != null) {

               return SignInInfoParser.parseSignIn(infoJson);
            } else {
                return null;
            }
        }
    }

    /**
     * <pre>
     * 检测请求	 COMMAND = 0x0425;
     * </pre>
     */
    public static class CheckSignedRequest implements IEntProtocol {
        public static final Uint32 SERVICE_ID = SignInModuleId.SERVICE_ID;
        public static final Uint32 COMMAND = SignInCmd.CHECK_SIGNED_REQ;

        public Map<String, String> extras = new HashMap<String, String>();
        /**
         * The check request body is only the extras map, with no uid or other field ahead of it.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();

            ProtoMapWriter.writeStringMap(writer, extras);
            packet.setBuffer(writer.toBuffer());
        }
        public void decode(ProtoPacket packet) {
        }
        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND;
        }
    }

    /**
     * <pre>
     * 检测响应        COMMAND = 0x0426;
     * </pre>
     */
    public static class CheckSignedResponse implements IEntProtocol {
        public static final Uint32 SERVICE_ID = SignInModuleId.SERVICE_ID;
        public static final Uint32 COMMAND = SignInCmd.CHECK_SIGNED_RSP;

        public Uint32 result;
        /**
         * Defaults to the empty string, so before decode runs, the null branch of
         * parseCheckSignedInfo is not taken.
         */
        public String infoJson = "";
        public Map<String, String> extras = new HashMap<String, String>();

        public void encode(ProtoPacket packet) {
        }

        /**
         * Uses the same result, infoJson, extras layout as SignInResponse; the three fields must
         * be read in this order.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBuffer());
            result = reader.readUint32();
            infoJson = reader.readString();
            ProtoMapReader.readStringMap(reader, extras);
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND;
        }

        /**
         * Returns null only when infoJson is null; otherwise the string read by decode goes to the
         * parser unchanged.
         */
        public CheckSignedRespInfo parseCheckSignedInfo() {
            if (infoJson != null) {
                return SignInInfoParser.parseCheckSigned(infoJson);
            } else {
                return null;
            }
        }
    }

    /*签到历史*/
    public static class SignHistoryRequest implements IEntProtocol {
        public static final Uint32 SERVICE_ID = SignInModuleId.SERVICE_ID;
        public static final Uint32 COMMAND = SignInCmd.SIGN_HISTORY_REQ;

        /*请求数据*/
        public Uint32 uid = new Uint32(0);
        public Map<String, String> extras = new HashMap<String, String>();
        /**
         * Writes uid first, then extras. uid stays Uint32(0) if the caller never sets it.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            ProtoMapWriter.writeStringMap(writer, extras);
            packet.setBuffer(writer.toBuffer());
        }
        public void decode(ProtoPacket packet) {}
        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND;
        }
    }

    /**签到历史
     * <p/>
     * */
    public static class SignHistoryResponse implements IEntProtocol {
        public static final Uint32 SERVICE_ID = SignInModuleId.SERVICE_ID;
        public static final Uint32 COMMAND = SignInCmd.SIGN_HISTORY_RSP;

        public Uint32 result;
        public String infoJson = "";
        public Map<String, String> extras = new HashMap<String, String>();

        public void encode(ProtoPacket packet) {
        }

        /**
         * Uses the same three-field read order as the other responses; only the parser used
         * afterwards differs.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBuffer());
            result = reader.readUint32();
            infoJson = reader.readString();
            ProtoMapReader.readStringMap(reader, extras);
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND;
        }

        /**
         * Delegates to SignInInfoParser.parseHistory, returning null only when infoJson is null.
         */
        public SignHistoryRespInfo parseHistoryInfo(){
            if (infoJson != null) {
                return SignInInfoParser.parseHistory(infoJson);
            } else {
                return null;
            }
        }
    }

    /*今日签到详情*/
    public static class SignDetailsTodayRequest implements IEntProtocol {
        public static final Uint32 SERVICE_ID = SignInModuleId.SERVICE_ID;
        public static final Uint32 COMMAND = SignInCmd.SIGN_DETAILS_TODAY_REQ;

        public Map<String, String> extras = new HashMap<String, String>();
        /**
         * The body is only the extras map, like the check request.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeStringMap(writer, extras);
            packet.setBuffer(writer.toBuffer());
        }
        public void decode(ProtoPacket packet) {}
        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND;
        }
    }

    /*今日签到详情响应       COMMAND = 0x042A;
    * */
    public static class SignDetailsTodayResponse implements IEntProtocol {
        public static final Uint32 SERVICE_ID = SignInModuleId.SERVICE_ID;
        public static final Uint32 COMMAND = SignInCmd.SIGN_DETAILS_TODAY_RSP;

        public Uint32 result;
        public String infoJson = "";
        public Map<String, String> extras = new HashMap<String, String>();
        public void encode(ProtoPacket packet) {
        }
        /**
         * Reads result, infoJson and extras in the same order shared by all four responses.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBuffer());
            result = reader.readUint32();
            infoJson = reader.readString();
            ProtoMapReader.readStringMap(reader, extras);
        }
        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }
        @Override
        public Uint32 getCommandId() {
            return COMMAND;
        }

        /**
         * Delegates to SignInInfoParser.parseDetailsToday, returning null only when infoJson is
         * null.
         */
        public SignDetailsTodayRespInfo parseDetailsTodayInfo() {
            if (infoJson != null) {
                return SignInInfoParser.parseDetailsToday(infoJson);
            } else {
                return null;
            }
        }
    }



}
