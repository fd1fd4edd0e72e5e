/*
 * Defines the lianmai wire messages for the app service and registers them with the V2 protocol
 * mapper. Each nested message class ties a fixed service id (9000 or 9527) to a command uri and
 * reports that pair through getServiceId and getCommandId. Request classes serialise their public
 * fields into a packet body in encode and leave decode empty; response and notify classes read the
 * body in decode and leave encode empty. Both directions rely on strict field order: ProtoWriter
 * pushes and ProtoReader pops values in sequence, with the extendInfo string map always last.
 * registerProtocols passes all seventeen message classes to the mapper in one call.
 */
package com.garvato.core.lianmai;

import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.garvato.core.MobileServers;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.ent.v2.ProtosMapperV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 纯语音连麦协议
/**
 * ProtosMapper register
 */
public class LianmaiProtocols {

    /**
     * Registers every message class defined below on the mapper for MobileServers.SERVICE_APP in a
     * single varargs call. The bracketed groups only mirror the service id each class declares.
     * The mapper gets the ids from the classes' own static serviceId and uri fields, not from this
     * list. A message class added to this file is not in this call unless it is also listed here.
     */
    public static void registerProtocols() {
        // forServer picks the mapper for the app service. Classes on both service ids, 9000 and
        // 9527, go to this same mapper.
        ProtosMapperV2.forServer(MobileServers.SERVICE_APP)
                .registerProtos(
                        // 【9000】
                        LianMaiReq.class,
                        LianMaiRes.class,
                        CheckLianMaiReq.class,
                        CheckLianMaiRes.class,

                        // 【9527】
                        GetMySwitchReq.class,
                        GetMySwitchWithSysRsp.class,
                        SetMySwitchReq.class,
                        GetMySwitchRsp.class,
                        GetApplyListReq.class,
                        GetApplyListRsp.class,
                        DeleteApplyReq.class,
                        NotifyApplyListInfo.class,
                        ApplyLianMaiReq.class,
                        ApplyLianMaiRsp.class,
                        CancelMyApplyReq.class,

                        // 扩展接口
                        QueryLianmaiAuthExReq.class,
                        QueryLianmaiAuthExResp.class
                );
    }

    // 定义服务
    public static final class LianmaiServices {
        public static final Uint32 lianmaiServiceId = new Uint32(9000);  // 纯语音连麦接口使用的服务号
        /**
         * Service number shared by the switch, apply and apply-list messages. Their small command
         * uris (1 to 14) identify a message only together with this id, not on their own.
         */
        public static final Uint32 defaultServiceId = new Uint32(9527);
    }

    // 命令
    public static class LianmaiCommands {
        /**
         * Under service 9000 the uris come in consecutive pairs. LianMaiReq sends on 62 and
         * LianMaiRes answers on 63; CheckLianMaiReq uses 64 and CheckLianMaiRes uses 65.
         */
        public static final Uint32 lianMaiReqUri = new Uint32(62);
        public static final Uint32 lianMaiResUri = new Uint32(63);
        public static final Uint32 checkLianMaiReqUri = new Uint32(64);
        public static final Uint32 checkLianMaiResUri = new Uint32(65);

        /**
         * Uri 300 is used by QueryLianmaiAuthExReq and 301 by QueryLianmaiAuthExResp, both under
         * service 9000 rather than 9527.
         */
        public static final Uint32 queryAuthExReqUri = new Uint32(300);
        public static final Uint32 queryAuthExRespUri = new Uint32(301);
        public static final Uint32 uri302 = new Uint32(302);
        public static final Uint32 uri303 = new Uint32(303);

        // 【9527】
        public static final Uint32 applyLianMaiReqUri = new Uint32(1);
        /**
         * Each 9527 message class below takes its uri from one of these constants. Values 8, 10
         * and 12 are not defined, so a new message needs its own constant here first.
         */
        public static final Uint32 applyLianMaiRspUri = new Uint32(2);
        public static final Uint32 getApplyListReqUri = new Uint32(3);
        public static final Uint32 getApplyListRspUri = new Uint32(4);
        public static final Uint32 getMySwitchReqUri = new Uint32(5);
        public static final Uint32 getMySwitchWithSysRspUri = new Uint32(6);
        public static final Uint32 notifyApplyListInfoUri = new Uint32(7);
        public static final Uint32 deleteApplyReqUri = new Uint32(9);
        public static final Uint32 cancelMyApplyReqUri = new Uint32(11);
        public static final Uint32 setMySwitchReqUri = new Uint32(13);
        public static final Uint32 getMySwitchRspUri = new Uint32(14);
        public static final Uint32 uri15 = new Uint32(15);

    }

    // 连麦状态
    public static class LianmaiState {
        //关闭连麦
        public static final int lianmaiOff = 0;
        //开启连麦
        public static final int lianmaiOn = 1;
    }

    //申请连麦条件
    public static class ApplyState {
        //关闭申请连麦功能
        public static final int applyOff = 0;
        //开启申请连麦功能
        public static final int applyOn = 1;
    }

    // 开关状态
    public static class SwitchState {
        //关闭
        public static final int stateOff = 0;
        //开启
        public static final int stateOn = 1;
    }

    /**
     * Outgoing request on service 9000, uri 62. encode writes all eleven Uint32 fields in
     * declaration order, then appdata, then extendInfo. Every numeric field defaults to 0, so any
     * field the caller leaves unset is sent as 0.
     */
    public static class LianMaiReq implements IEntProtocol {
        public static final Uint32 serviceId = LianmaiServices.lianmaiServiceId;
        public static final Uint32 uri = LianmaiCommands.lianMaiReqUri;
        public Uint32 uid = new Uint32(0);
        public Uint32 type = new Uint32(0);
        public Uint32 respond = new Uint32(0);
        public Uint32 inviter = new Uint32(0);
        public Uint32 invitee = new Uint32(0);
        public Uint32 tcid = new Uint32(0);
        public Uint32 scid = new Uint32(0);
        public Uint32 inviterTerminal = new Uint32(0);
        public Uint32 inviteeTerminal = new Uint32(0);
        public Uint32 inviterAppid = new Uint32(0);
        public Uint32 inviteeAppid = new Uint32(0);
        /**
         * Defaults to the empty string, so pushString gets a non-null value unless a caller
         * assigns null.
         */
        public String appdata = "";
        /**
         * Starts as an empty map and is written as the final element of the body.
         */
        public Map<String, String> extendInfo = new HashMap<String, String>();
        /**
         * getCommandId and getServiceId return the class's static constants, so every instance
         * reports the same uri and service pair whatever its field values.
         */
        @Override
        public Uint32 getCommandId() {
            return uri;
        }
        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }
        /**
         * Builds the body in a fresh ProtoWriter and stores the resulting bytes on the packet. The
         * push order is the wire layout: moving or inserting a push shifts every value the server
         * reads after it.
         */
        public void encode(ProtoPacket pm) {
            ProtoWriter wt = new ProtoWriter();
            wt.pushUint32(this.uid); // 发起者
            wt.pushUint32(this.type);
            wt.pushUint32(this.respond);
            wt.pushUint32(this.inviter); // 邀请方
            wt.pushUint32(this.invitee); // 被邀请方
            wt.pushUint32(this.tcid);
            wt.pushUint32(this.scid);
            wt.pushUint32(this.inviterTerminal);
            wt.pushUint32(this.inviteeTerminal);
            wt.pushUint32(this.inviterAppid);
            wt.pushUint32(this.inviteeAppid);
            wt.pushString(this.appdata);
            // The map goes after the string because the reader on the other side expects it as the
            // last element.
            ProtoMapWriter.writeStringMap(wt, this.extendInfo);
            // setBody is the only write to the packet here. The service and command ids are
            // exposed through the getters instead of being written into the body.
            pm.setBody(wt.toBytes());
        }
        /**
         * Does nothing; this class only has an encode path, so handing it a received packet leaves
         * its fields at their defaults.
         */
        public void decode(ProtoPacket pm) {
        }
        public String toString() {
            return "PLianMaiReq { , uid = " + this.uid + ", type = " + this.type + ", respond = " + this.respond + ", inviter = " + this.inviter + ", invitee = " + this.invitee + ", tcid = " + this.tcid +
                    ", scid = " + this.scid + ", inviterTerminal = " + this.inviterTerminal + ", inviteeTerminal = " + this.inviteeTerminal + ", inviterAppid = " + this.inviterAppid +
                    ", inviteeAppid = " + this.inviteeAppid + ", appdata = " + this.appdata + ", extendInfo = " + this.extendInfo + " }";
        }
    }

    /**
     * Response on service 9000, uri 63. Its body layout is LianMaiReq's field list with result
     * placed first and noticeByServer inserted before appdata. That makes thirteen Uint32 values,
     * a string, then the map.
     */
    public static class LianMaiRes implements IEntProtocol {
        public static final int flagOn = 1;
        public static final int flagOff = 0;
        public static final Uint32 serviceId = LianmaiServices.lianmaiServiceId;
        public static final Uint32 uri = LianmaiCommands.lianMaiResUri;
        /**
         * First value in the body; it is read before any id, so a change in its position shifts
         * every field after it.
         */
        public Uint32 result = new Uint32(0);
        public Uint32 uid = new Uint32(0);
        public Uint32 type = new Uint32(0);
        public Uint32 respond = new Uint32(0);
        public Uint32 inviter = new Uint32(0);
        public Uint32 invitee = new Uint32(0);
        public Uint32 tcid = new Uint32(0);
        public Uint32 scid = new Uint32(0);
        public Uint32 inviterTerminal = new Uint32(0);
        public Uint32 inviteeTerminal = new Uint32(0);
        public Uint32 inviterAppid = new Uint32(0);
        public Uint32 inviteeAppid = new Uint32(0);
        /**
         * Read between inviteeAppid and appdata; this field is what separates this layout from the
         * request's.
         */
        public Uint32 noticeByServer = new Uint32(0);
        public String appdata = "";
        public Map<String, String> extendInfo = new HashMap<String, String>();
        @Override
        public Uint32 getCommandId() {
            return uri;
        }
        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }
        /**
         * Does nothing; this message is only decoded.
         */
        public void encode(ProtoPacket pm) {
        }
        /**
         * Creates a reader over the packet body and pops values strictly in declaration order. For
         * example, the fourth Uint32 read lands in respond and the thirteenth in noticeByServer,
         * so the server's layout must match this sequence exactly.
         */
        public void decode(ProtoPacket pm) {
            ProtoReader rd = new ProtoReader(pm.getBody());
            this.result = rd.popUint32();
            this.uid = rd.popUint32();
            this.type = rd.popUint32();
            this.respond = rd.popUint32();
            this.inviter = rd.popUint32();
            this.invitee = rd.popUint32();
            this.tcid = rd.popUint32();
            this.scid = rd.popUint32();
            this.inviterTerminal = rd.popUint32();
            this.inviteeTerminal = rd.popUint32();
            this.inviterAppid = rd.popUint32();
            this.inviteeAppid = rd.popUint32();
            this.noticeByServer = rd.popUint32();
            // appdata is the only string in the body and sits between the thirteenth Uint32 and
            // the map.
            this.appdata = rd.popString();
            // Reads the trailing map into the instance's existing extendInfo object instead of
            // assigning a new one.
            ProtoMapReader.readStringMap(rd, this.extendInfo);
        }
        public String toString() {
            return "PLianMaiRes { result = " + this.result + ", uid = " + this.uid + ", type = " + this.type + ", respond = " + this.respond + ", inviter = " + this.inviter + ", invitee = " + this.invitee +
                    ", tcid = " + this.tcid + ", scid = " + this.scid + ", inviterTerminal = " + this.inviterTerminal + ", inviteeTerminal = " + this.inviteeTerminal + ", inviterAppid = " + this.inviterAppid +
                    ", inviteeAppid = " + this.inviteeAppid + ", noticeByServer = " + this.noticeByServer + ", appdata = " + this.appdata +
                    ", extendInfo = " + this.extendInfo + " }";
        }
    }

    /**
     * Request on service 9000, uri 64. Its body is uid, tcid and scid as Uint32 values, followed
     * by extendInfo.
     */
    public static class CheckLianMaiReq implements IEntProtocol {
        public static final Uint32 serviceId = LianmaiServices.lianmaiServiceId;
        public static final Uint32 uri = LianmaiCommands.checkLianMaiReqUri;
        public Uint32 uid = new Uint32(0);
        public Uint32 tcid = new Uint32(0);
        public Uint32 scid = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<String, String>();
        @Override
        public Uint32 getCommandId() {
            return uri;
        }
        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }
        /**
         * Same pattern as the other requests: a fresh writer, pushes in field order, then setBody
         * with the resulting bytes.
         */
        public void encode(ProtoPacket pm) {
            ProtoWriter wt = new ProtoWriter();
            wt.pushUint32(this.uid);
            wt.pushUint32(this.tcid);
            wt.pushUint32(this.scid);
            ProtoMapWriter.writeStringMap(wt, this.extendInfo);
            pm.setBody(wt.toBytes());
        }
        public void decode(ProtoPacket pm) {
        }
        public String toString() {
            return "PCheckLianMaiReq { , uid = " + this.uid + ", tcid = " + this.tcid + ", scid = " + this.scid +
                    ", extendInfo = " + this.extendInfo + " }";
        }
    }

    /**
     * Response on service 9000, uri 65. It reads result first, then the same uid, tcid and scid
     * that CheckLianMaiReq sends, then extendInfo.
     */
    public static class CheckLianMaiRes implements IEntProtocol {
        public static final Uint32 serviceId = LianmaiServices.lianmaiServiceId;
        public static final Uint32 uri = LianmaiCommands.checkLianMaiResUri;
        public Uint32 result = new Uint32(0);
        public Uint32 uid = new Uint32(0);
        public Uint32 tcid = new Uint32(0);
        public Uint32 scid = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<String, String>();
        @Override
        public Uint32 getCommandId() {
            return uri;
        }
        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }
        public void encode(ProtoPacket pm) {
        }
        /**
         * Four Uint32 pops followed by the map; result comes first, so for example the second
         * value read is uid, not tcid.
         */
        public void decode(ProtoPacket pm) {
            ProtoReader rd = new ProtoReader(pm.getBody());
            this.result = rd.popUint32();
            this.uid = rd.popUint32();
            this.tcid = rd.popUint32();
            this.scid = rd.popUint32();
            ProtoMapReader.readStringMap(rd, this.extendInfo);
        }
        public String toString() {
            return "PCheckLianMaiRes { result = " + this.result + ", uid = " + this.uid + ", tcid = " + this.tcid + ", scid = " + this.scid +
                    ", extendInfo = " + this.extendInfo + " }";
        }
    }

    /**
     * Request on service 9527, uri 5. Apart from the ids, its only content is the extendInfo map.
     */
    public static class GetMySwitchReq implements IEntProtocol {
        public static final Uint32 serviceId = LianmaiServices.defaultServiceId;
        public static final Uint32 uri = LianmaiCommands.getMySwitchReqUri;
        public Uint32 uid = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<String, String>();
        @Override
        public Uint32 getCommandId() {
            return uri;
        }
        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }
        /**
         * Writes only the extendInfo map into the body. uid appears in toString but is not pushed,
         * so setting it has no effect on the packet.
         */
        public void encode(ProtoPacket pm) {
            ProtoWriter wt = new ProtoWriter();
            ProtoMapWriter.writeStringMap(wt, this.extendInfo);
            pm.setBody(wt.toBytes());
        }
        public void decode(ProtoPacket pm) {
        }
        public String toString() {
            return "PGetMySwitchReq { uid = " + this.uid + ", extendInfo = " + this.extendInfo + " }";
        }
    }

    /**
     * Message on service 9527, uri 6. Compared with GetMySwitchRsp, it has an extra sysSwitcher
     * value read after switcher. The body is result, uid, switcher, sysSwitcher, then the map.
     */
    public static class GetMySwitchWithSysRsp implements IEntProtocol {
        public static final Uint32 serviceId = LianmaiServices.defaultServiceId;
        public static final Uint32 uri = LianmaiCommands.getMySwitchWithSysRspUri;
        public Uint32 result = new Uint32(0);
        public Uint32 uid = new Uint32(0);
        public Uint32 switcher = new Uint32(0);
        public Uint32 sysSwitcher = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<String, String>();
        @Override
        public Uint32 getCommandId() {
            return uri;
        }
        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }
        public void encode(ProtoPacket pm) {
        }
        /**
         * Four Uint32 pops before the map. sysSwitcher is the fourth value, so this decoder cannot
         * read a uri 14 body, which has only three.
         */
        public void decode(ProtoPacket pm) {
            ProtoReader rd = new ProtoReader(pm.getBody());
            this.result = rd.popUint32();
            this.uid = rd.popUint32();
            this.switcher = rd.popUint32();
            this.sysSwitcher = rd.popUint32();
            ProtoMapReader.readStringMap(rd, this.extendInfo);
        }
        public String toString() {
            return "PGetMySwitchRsp { result = " + this.result + ", uid = " + this.uid + ", switcher = " + this.switcher +
                    ", sysSwitcher = " + this.sysSwitcher + ", extendInfo = " + this.extendInfo + " }";
        }
    }

    /**
     * Request on service 9527, uri 13. It carries a switcher value and extendInfo.
     */
    public static class SetMySwitchReq implements IEntProtocol {
        public static final Uint32 serviceId = LianmaiServices.defaultServiceId;
        public static final Uint32 uri = LianmaiCommands.setMySwitchReqUri;
        public Uint32 uid = new Uint32(0);
        public Uint32 switcher = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<String, String>();
        @Override
        public Uint32 getCommandId() {
            return uri;
        }
        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }
        /**
         * Pushes switcher and then the map; uid is not written to the body even though it is a
         * field.
         */
        public void encode(ProtoPacket pm) {
            ProtoWriter wt = new ProtoWriter();
            wt.pushUint32(this.switcher);
            ProtoMapWriter.writeStringMap(wt, this.extendInfo);
            pm.setBody(wt.toBytes());
        }
        public void decode(ProtoPacket pm) {
        }
        public String toString() {
            return "PSetMySwitchReq { uid = " + this.uid + ", switcher = " + this.switcher + ", extendInfo = " + this.extendInfo + " }";
        }
    }

    /**
     * Message on service 9527, uri 14. Its body is result, uid, switcher, then the map: three
     * Uint32 values, one fewer than the uri 6 message.
     */
    public static class GetMySwitchRsp implements IEntProtocol {
        public static final Uint32 serviceId = LianmaiServices.defaultServiceId;
        public static final Uint32 uri = LianmaiCommands.getMySwitchRspUri;
        public Uint32 result = new Uint32(0);
        public Uint32 uid = new Uint32(0);
        public Uint32 switcher = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<String, String>();
        @Override
        public Uint32 getCommandId() {
            return uri;
        }
        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }
        public void encode(ProtoPacket pm) {
        }
        /**
         * Decodes three Uint32 values and then fills extendInfo in place. The order mirrors
         * GetMySwitchWithSysRsp without its sysSwitcher slot.
         */
        public void decode(ProtoPacket pm) {
            ProtoReader rd = new ProtoReader(pm.getBody());
            this.result = rd.popUint32();
            this.uid = rd.popUint32();
            this.switcher = rd.popUint32();
            ProtoMapReader.readStringMap(rd, this.extendInfo);
        }
        public String toString() {
            return "PGetMySwitchRsp { result = " + this.result + ", uid = " + this.uid + ", switcher = " + this.switcher +
                    ", extendInfo = " + this.extendInfo + " }";
        }
    }

    /**
     * Request on service 9527, uri 3. Like GetMySwitchReq, its body consists only of extendInfo.
     */
    public static class GetApplyListReq implements IEntProtocol {
        public static final Uint32 serviceId = LianmaiServices.defaultServiceId;
        public static final Uint32 uri = LianmaiCommands.getApplyListReqUri;
        public Uint32 uid = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<String, String>();
        @Override
        public Uint32 getCommandId() {
            return uri;
        }
        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }
        /**
         * Only the map is serialised; the uid field is carried in the object for toString alone.
         */
        public void encode(ProtoPacket pm) {
            ProtoWriter wt = new ProtoWriter();
            ProtoMapWriter.writeStringMap(wt, this.extendInfo);
            pm.setBody(wt.toBytes());
        }
        public void decode(ProtoPacket pm) {
        }
        public String toString() {
            return "PGetApplyListReq { uid = " + this.uid + ", extendInfo = " + this.extendInfo + " }";
        }
    }

    /**
     * Response on service 9527, uri 4. Four Uint32 values (result, uid, cid, sid) are followed by
     * a list of string maps and then extendInfo.
     */
    public static class GetApplyListRsp implements IEntProtocol {
        public static final Uint32 serviceId = LianmaiServices.defaultServiceId;
        public static final Uint32 uri = LianmaiCommands.getApplyListRspUri;
        public Uint32 result = new Uint32(0);
        public Uint32 uid = new Uint32(0);
        public Uint32 cid = new Uint32(0);
        public Uint32 sid = new Uint32(0);
        /**
         * Each element is one string map read from the body; the list starts empty and is filled
         * in place by decode.
         */
        public List<Map<String, String>> applyList = new ArrayList<Map<String, String>>();
        public Map<String, String> extendInfo = new HashMap<String, String>();
        @Override
        public Uint32 getCommandId() {
            return uri;
        }
        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }
        public void encode(ProtoPacket pm) {
        }
        /**
         * The list must be read before extendInfo because it comes first on the wire. For example,
         * a body carrying two apply entries yields applyList.size() == 2, with the shared
         * extendInfo map read after both.
         */
        public void decode(ProtoPacket pm) {
            ProtoReader rd = new ProtoReader(pm.getBody());
            this.result = rd.popUint32();
            this.uid = rd.popUint32();
            this.cid = rd.popUint32();
            this.sid = rd.popUint32();
            // readStringMapList appends into the field's existing list object rather than
            // replacing it.
            ProtoMapReader.readStringMapList(rd, this.applyList);
            ProtoMapReader.readStringMap(rd, this.extendInfo);
        }
        public String toString() {
            return "PGetApplyListRsp { result = " + this.result + ", uid = " + this.uid + ", cid = " + this.cid + ", sid = " + this.sid +
                    ", applyList = " + this.applyList + ", extendInfo = " + this.extendInfo + " }";
        }
    }

    /**
     * Request on service 9527, uri 9. It holds a list of user ids and extendInfo, with no single
     * uid field.
     */
    public static class DeleteApplyReq implements IEntProtocol {
        public static final Uint32 serviceId = LianmaiServices.defaultServiceId;
        public static final Uint32 uri = LianmaiCommands.deleteApplyReqUri;
        /**
         * Starts empty; callers add the ids to send, and the list is written in its iteration
         * order.
         */
        public List<Uint32> uids = new ArrayList<Uint32>();
        public Map<String, String> extendInfo = new HashMap<String, String>();
        @Override
        public Uint32 getCommandId() {
            return uri;
        }
        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }
        /**
         * Writes the Uint32 list first and the map second. For example, a list of two uids is
         * written as one list element holding both ids, and only then comes the map.
         */
        public void encode(ProtoPacket pm) {
            ProtoWriter wt = new ProtoWriter();
            ProtoMapWriter.writeUint32List(wt, this.uids);
            ProtoMapWriter.writeStringMap(wt, this.extendInfo);
            pm.setBody(wt.toBytes());
        }
        public void decode(ProtoPacket pm) {
        }
        public String toString() {
            return "PDeleteApplyReq { uids = " + this.uids + ", extendInfo = " + this.extendInfo + " }";
        }
    }

    /**
     * Message on service 9527, uri 7, with a decode path only. It reads anchorId, tid, sid and num
     * as Uint32 values, then extendInfo.
     */
    public static class NotifyApplyListInfo implements IEntProtocol {
        public static final Uint32 serviceId = LianmaiServices.defaultServiceId;
        public static final Uint32 uri = LianmaiCommands.notifyApplyListInfoUri;
        public Uint32 anchorId = new Uint32(0);
        public Uint32 tid = new Uint32(0);
        public Uint32 sid = new Uint32(0);
        public Uint32 num = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<String, String>();
        @Override
        public Uint32 getCommandId() {
            return uri;
        }
        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }
        public void encode(ProtoPacket pm) {
        }
        /**
         * Four Uint32 pops in declaration order before the map; num is the last numeric value
         * read.
         */
        public void decode(ProtoPacket pm) {
            ProtoReader rd = new ProtoReader(pm.getBody());
            this.anchorId = rd.popUint32();
            this.tid = rd.popUint32();
            this.sid = rd.popUint32();
            this.num = rd.popUint32();
            ProtoMapReader.readStringMap(rd, this.extendInfo);
        }
        public String toString() {
            return "PNotifyApplyListInfo { anchorId = " + this.anchorId + ", tid = " + this.tid + ", sid = " + this.sid + ", num = " + this.num +
                    ", extendInfo = " + this.extendInfo + " }";
        }
    }

    /**
     * Request on service 9527, uri 1. Its body is uid, the key string and extendInfo, in that
     * order.
     */
    public static class ApplyLianMaiReq implements IEntProtocol {
        public static final Uint32 serviceId = LianmaiServices.defaultServiceId;
        public static final Uint32 uri = LianmaiCommands.applyLianMaiReqUri;
        public Uint32 uid = new Uint32(0);
        /**
         * Unlike appdata in LianMaiReq, key has no default and starts as null, so callers assign
         * it before encode pushes it.
         */
        public String key;
        public Map<String, String> extendInfo = new HashMap<String, String>();
        @Override
        public Uint32 getCommandId() {
            return uri;
        }
        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }
        /**
         * Pushes the uid, then key as a string, then the map; the string sits between the two so
         * the reader must pop them in this order.
         */
        public void encode(ProtoPacket pm) {
            ProtoWriter wt = new ProtoWriter();
            wt.pushUint32(this.uid);
            wt.pushString(this.key);
            ProtoMapWriter.writeStringMap(wt, this.extendInfo);
            pm.setBody(wt.toBytes());
        }
        public void decode(ProtoPacket pm) {
        }
        public String toString() {
            return "PApplyLianMaiReq { , uid = " + this.uid + ", key = " + this.key + ", extendInfo = " + this.extendInfo + " }";
        }
    }

    /**
     * Response on service 9527, uri 2. It reads result, uid, tcid and scid, then extendInfo.
     */
    public static class ApplyLianMaiRsp implements IEntProtocol {
        public static final Uint32 serviceId = LianmaiServices.defaultServiceId;
        public static final Uint32 uri = LianmaiCommands.applyLianMaiRspUri;
        public Uint32 result = new Uint32(0);
        public Uint32 uid = new Uint32(0);
        public Uint32 tcid = new Uint32(0);
        public Uint32 scid = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<String, String>();
        @Override
        public Uint32 getCommandId() {
            return uri;
        }
        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }
        public void encode(ProtoPacket pm) {
        }
        /**
         * Same four-value prefix as CheckLianMaiRes but under service 9527, so the two share a
         * layout but not a service id.
         */
        public void decode(ProtoPacket pm) {
            ProtoReader rd = new ProtoReader(pm.getBody());
            this.result = rd.popUint32();
            this.uid = rd.popUint32();
            this.tcid = rd.popUint32();
            this.scid = rd.popUint32();
            ProtoMapReader.readStringMap(rd, this.extendInfo);
        }
        public String toString() {
            return "PApplyLianMaiRsp { , result = " + this.result + ", uid = " + this.uid + ", tcid = " + this.tcid + ", scid = " + this.scid +
                    ", extendInfo = " + this.extendInfo + " }";
        }
    }

    /**
     * Request on service 9527, uri 11. Its body is uid followed by extendInfo.
     */
    public static class CancelMyApplyReq implements IEntProtocol {
        public static final Uint32 serviceId = LianmaiServices.defaultServiceId;
        public static final Uint32 uri = LianmaiCommands.cancelMyApplyReqUri;
        public Uint32 uid = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<String, String>();
        @Override
        public Uint32 getCommandId() {
            return uri;
        }
        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }
        /**
         * Unlike the switch and apply-list requests, this one pushes its uid before the map.
         */
        public void encode(ProtoPacket pm) {
            ProtoWriter wt = new ProtoWriter();
            wt.pushUint32(this.uid);
            ProtoMapWriter.writeStringMap(wt, this.extendInfo);
            pm.setBody(wt.toBytes());
        }
        public void decode(ProtoPacket pm) {
        }
        public String toString() {
            return "PCancelMyApplyReq { , uid = " + this.uid + ", extendInfo = " + this.extendInfo + " }";
        }
    }

    /**
     * Request on service 9000, uri 300. Its body is tcid and scid, then extendInfo, with no user
     * id.
     */
    public static class QueryLianmaiAuthExReq implements IEntProtocol {
        public static final Uint32 serviceId = LianmaiServices.lianmaiServiceId;
        public static final Uint32 uri = LianmaiCommands.queryAuthExReqUri;
        public Uint32 tcid = new Uint32(0);
        public Uint32 scid = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<String, String>();
        @Override
        public Uint32 getCommandId() {
            return uri;
        }
        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }
        /**
         * Two Uint32 pushes and the map; with default fields the body carries two zeros and an
         * empty map.
         */
        public void encode(ProtoPacket pm) {
            ProtoWriter wt = new ProtoWriter();
            wt.pushUint32(this.tcid);
            wt.pushUint32(this.scid);
            ProtoMapWriter.writeStringMap(wt, this.extendInfo);
            pm.setBody(wt.toBytes());
        }
        public void decode(ProtoPacket pm) {
        }
        public String toString() {
            return "PQueryLianmaiAuthExReq { , tcid = " + this.tcid + ", scid = " + this.scid + ", extendInfo = " + this.extendInfo + " }";
        }
    }

    /**
     * Response on service 9000, uri 301. It reads result, reqUid, anchorUid, tcid and scid, then
     * extendInfo.
     */
    public static class QueryLianmaiAuthExResp implements IEntProtocol {
        public static final Uint32 serviceId = LianmaiServices.lianmaiServiceId;
        public static final Uint32 uri = LianmaiCommands.queryAuthExRespUri;
        public Uint32 result = new Uint32(0);
        public Uint32 reqUid = new Uint32(0);
        public Uint32 anchorUid = new Uint32(0);
        public Uint32 tcid = new Uint32(0);
        public Uint32 scid = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<String, String>();
        @Override
        public Uint32 getCommandId() {
            return uri;
        }
        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }
        public void encode(ProtoPacket pm) {
        }
        /**
         * Five Uint32 pops in declaration order precede the map. reqUid and anchorUid come before
         * the channel ids, so for example the fourth value read is tcid.
         */
        public void decode(ProtoPacket pm) {
            ProtoReader rd = new ProtoReader(pm.getBody());
            this.result = rd.popUint32();
            this.reqUid = rd.popUint32();
            this.anchorUid = rd.popUint32();
            this.tcid = rd.popUint32();
            this.scid = rd.popUint32();
            // As in every decode here, the trailing map fills the instance's existing extendInfo
            // object.
            ProtoMapReader.readStringMap(rd, this.extendInfo);
        }
        public String toString() {
            return "PQueryLianmaiAuthExResp { result = " + this.result + ", reqUid = " + this.reqUid + ", anchorUid = " + this.anchorUid +
                    ", tcid = " + this.tcid + ", scid = " + this.scid + ", extendInfo = " + this.extendInfo + " }";
        }
    }

}
