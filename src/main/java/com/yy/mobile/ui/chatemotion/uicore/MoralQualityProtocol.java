/*
 * Defines the wire messages of the moral quality service and registers them with ProtosMapper.
 * Every message returns the same service id from MoralQualityService and its own command id from
 * MoralQualityUri through getServiceId and getCommandId. The two requests serialize only a string
 * map of extra fields. The toast notice and the two responses read Uint32 fields from a
 * ProtoReader, plus a string in the notice's case, and then a trailing string map. There are two
 * query pairs: one for the user's state and flag, and one for a point total.
 */
package com.yy.mobile.ui.chatemotion.uicore;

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

public class MoralQualityProtocol {

    /**
     * All five message classes go through one registerProtos call. A message class added to this
     * file must also be listed in this array to be registered here.
     */
    public static void registerProtocols() {
        ProtosMapper.registerProtos(
                new Class[]{
                        MoralQualityToastInfoNotice.class,
                        QueryUserMoralQualityStateReq.class,
                        QueryUserMoralQualityStateRsp.class,
                        QueryUserMoralReq.class,
                        QueryUserMoralRsp.class,
                }
        );
    }

    public static final class MoralQualityService {
        /**
         * Every message in this file returns this value as its service id.
         */
        public static final Uint32 SERVICE_ID = new Uint32(4010);
    }

    /**
     * Command id 1 is used by the toast notice, 3 by the state query request, 4 by the state
     * response, 5 by the point query request and 6 by the point response.
     */
    public static class MoralQualityUri {
        //提示通知
        public static final Uint32 QUERY_STATE_REQ_TYPE = new Uint32(1);
        //请求获取用户状态
        public static final Uint32 QUERY_STATE_REQ_TYPE_3 = new Uint32(3);
        //请求获取用户状态回复
        public static final Uint32 QUERY_STATE_RSP_TYPE = new Uint32(4);
        //荣誉查询请求
        public static final Uint32 QUERY_USER_REQ_TYPE = new Uint32(5);
        //荣誉查询回复
        public static final Uint32 QUERY_USER_RSP_TYPE = new Uint32(6);

    }

    /**
     * 提示内容
     * */
    public static class MoralQualityToastInfoNotice implements IEntProtocol {

        /**
         * Despite their names, REQ_URI holds the service id and RSP_URI the command id, matching
         * what the two getters return. Each message below follows the same pattern.
         */
        public static final Uint32 REQ_URI = MoralQualityService.SERVICE_ID;
        public static final Uint32 RSP_URI = MoralQualityUri.QUERY_STATE_REQ_TYPE;

        public Uint32 code;
        /**
         * 提示类型
         */
        public Uint32 type;
        /**
         * 提示内容
         */
        public String toastInfo;
        /**
         * Created up front so that decode reads the map into an existing instance rather than a
         * null field.
         */
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return REQ_URI;
        }

        @Override
        public Uint32 getCommandId() {
            return RSP_URI;
        }

        public void encode(ProtoPacket out) {
        }

        /**
         * Fields are read in wire order: code, type, toastInfo, then the map. Changing the order
         * would misread every later field.
         */
        public void decode(ProtoPacket in) {
            ProtoReader reader = new ProtoReader(in.getBuffer());
            code = reader.readUint32();
            type = reader.readUint32();
            toastInfo = reader.readString();
            ProtoMapReader.readMap(reader, extendInfo);
        }

        @Override
        public String toString() {
            return "PMoralQualityToastInfoNotice{" +
                    "type=" + type +
                    ", toastInfo=" + toastInfo +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }


    // 查询当前用户的恶意状态
    public static class QueryUserMoralQualityStateReq implements IEntProtocol {

        public static final Uint32 REQ_URI = MoralQualityService.SERVICE_ID;
        public static final Uint32 RSP_URI = MoralQualityUri.QUERY_STATE_REQ_TYPE_3;

        /**
         * 扩展字段
         */
        public Map<String, String> extendInfo = new HashMap<>();

        public QueryUserMoralQualityStateReq() {
        }

        @Override
        public Uint32 getServiceId() {
            return REQ_URI;
        }

        @Override
        public Uint32 getCommandId() {
            return RSP_URI;
        }

        public void decode(ProtoPacket in) {
        }

        /**
         * The payload is only extendInfo written as a map, so a default instance sends an empty
         * map.
         */
        public void encode(ProtoPacket out) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeMap(writer, extendInfo);
            out.setBuffer(writer.toBuffer());
        }

        @Override
        public String toString() {
            return "PQueryUserMoralQualityStateReq{" +
                    "extendInfo=" + extendInfo +
                    '}';
        }
    }


    // 恶性状态回复
    public static class QueryUserMoralQualityStateRsp implements IEntProtocol {

        public static final Uint32 REQ_URI = MoralQualityService.SERVICE_ID;
        public static final Uint32 RSP_URI = MoralQualityUri.QUERY_STATE_RSP_TYPE;

        /**
         * 用户ID
         */
        public Uint32 uid;
        /**
         * 荣誉状态标识
         */
        public Uint32 flag;
        /**
         * 状态
         */
        public Uint32 state;
        /**
         * 提示的年月
         */
        public Uint32 toastPeriod;
        /**
         * 扩展字段
         */
        public Map<String, String> extendInfo = new HashMap<>();

        public QueryUserMoralQualityStateRsp() {
        }

        @Override
        public Uint32 getServiceId() {
            return REQ_URI;
        }

        @Override
        public Uint32 getCommandId() {
            return RSP_URI;
        }

        public void encode(ProtoPacket out) {
        }

        /**
         * decode reads from in.getBuffer(), so the packet must already hold the received bytes.
         */
        public void decode(ProtoPacket in) {
            ProtoReader reader = new ProtoReader(in.getBuffer());
            // Four Uint32 values come before the map, in the order uid, flag, state, toastPeriod,
            // and this order must match the sender's layout.
            uid = reader.readUint32();
            flag = reader.readUint32();
            state = reader.readUint32();
            toastPeriod = reader.readUint32();
            ProtoMapReader.readMap(reader, extendInfo);
        }

        @Override
        public String toString() {
            return "PQueryUserMoralQualityStateRsp{" +
                    "uid=" + uid +
                    ", flag=" + flag +
                    ", state='" + state + '\'' +
                    ", toastPeriod='" + toastPeriod + '\'' +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }


    /**
     * Encoded exactly like the state query request; the only difference is command id 5.
     */
    public static class QueryUserMoralReq implements IEntProtocol {

        public static final Uint32 REQ_URI = MoralQualityService.SERVICE_ID;
        public static final Uint32 RSP_URI = MoralQualityUri.QUERY_USER_REQ_TYPE;

        /**
         * 扩展字段
         */
        public Map<String, String> extendInfo = new HashMap<>();

        public QueryUserMoralReq() {
        }

        @Override
        public Uint32 getServiceId() {
            return REQ_URI;
        }

        @Override
        public Uint32 getCommandId() {
            return RSP_URI;
        }

        public void decode(ProtoPacket in) {

        }

        /**
         * Only the extendInfo map is written, and it is empty unless the caller adds entries
         * before encoding.
         */
        public void encode(ProtoPacket out) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeMap(writer, extendInfo);
            out.setBuffer(writer.toBuffer());

        }

        @Override
        public String toString() {
            return "PQueryUserMoralReq{" +
                    "extendInfo=" + extendInfo +
                    '}';
        }
    }

    public static class QueryUserMoralRsp implements IEntProtocol {

        public static final Uint32 REQ_URI = MoralQualityService.SERVICE_ID;
        public static final Uint32 RSP_URI = MoralQualityUri.QUERY_USER_RSP_TYPE;

        /**
         * 总荣誉值
         */
        public Uint32 point;

        /**
         * 扩展字段
         */
        public Map<String, String> extendInfo = new HashMap<>();
        public QueryUserMoralRsp() {
        }

        @Override
        public Uint32 getServiceId() {
            return REQ_URI;
        }

        @Override
        public Uint32 getCommandId() {
            return RSP_URI;
        }

        public void encode(ProtoPacket out) {

        }

        public void decode(ProtoPacket in) {
            ProtoReader reader = new ProtoReader(in.getBuffer());
            // point is read as a single Uint32 ahead of the trailing map, and the sender must use
            // the same order.
            point = reader.readUint32();
            ProtoMapReader.readMap(reader, extendInfo);
        }

        @Override
        public String toString() {
            return "PQueryUserMoralRsp{" +
                    "point=" + point +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }
}
