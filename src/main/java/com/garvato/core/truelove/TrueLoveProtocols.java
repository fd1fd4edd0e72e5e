/*
 * Defines the binary request and response messages of one feature, spread over two service ids, as
 * static nested classes that implement IEntProtocol. Each class takes its service id from
 * ServiceIds and its command id from CommandIds as static constants, and returns them through
 * getServiceId and getCommandId. Requests copy their fields into a fresh ProtoWriter in a fixed
 * order and give the bytes to the packet with setData. Responses wrap getData in a ProtoReader and
 * read the fields back in that same order. registerProtocols passes all thirty classes to
 * ProtosMapper.register in a single array.
 */
package com.garvato.core.truelove;

import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint64;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A holder with no instance state: the id tables, the registration method and the message classes
 * are all static, so nothing here needs an instance of the outer class.
 */
public class TrueLoveProtocols {

    /**
     * Service numbers. A command id only identifies a message together with one of these: 26
     * classes use mainServiceId and the four PrivilegeLike classes use privilegeServiceId.
     */
    public static final class ServiceIds {
        /**
         * Shown as the 8802 prefix in the registration comments, for example 8802-19 for
         * QueryInfoByUidsReq.
         */
        public static final Uint32 mainServiceId = new Uint32(8802);
        public static final Uint32 privilegeServiceId = new Uint32(3110);
        public static final Uint32 extraServiceId = new Uint32(221);
    }

    /**
     * Command numbers within a service. Most requests are paired with the response one number
     * above them, for example 19 with 20 and 29 with 30. Each class copies one of these into its
     * own static commandId, so changing a value here moves every message that refers to it.
     */
    public static class CommandIds {
        public static final Uint32 autoFollowReqUri = new Uint32(1);
        public static final Uint32 autoFollowRspUri = new Uint32(2);

        public static final Uint32 userDataReqUri = new Uint32(7);
        public static final Uint32 userDataRspUri = new Uint32(8);
        public static final Uint32 userInfoReqUri = new Uint32(9);
        public static final Uint32 userInfoRspUri = new Uint32(10);
        public static final Uint32 userStatusReqUri = new Uint32(11);
        /**
         * Paired by number with userStatusReqUri (11), even though the names differ; GroupInfoRsp
         * is the class that uses it.
         */
        public static final Uint32 groupInfoRspUri = new Uint32(12);

        /**
         * These four are used only with privilegeServiceId (3110), unlike the numbers above and
         * below, which go with mainServiceId.
         */
        public static final Uint32 privilegeLikeStatusReqUri = new Uint32(465);
        public static final Uint32 privilegeLikeStatusRspUri = new Uint32(466);
        public static final Uint32 privilegeLikeAddReqUri = new Uint32(467);
        public static final Uint32 privilegeLikeAddRspUri = new Uint32(468);

        public static final Uint32 queryGroupUserRankReqUri = new Uint32(13);
        public static final Uint32 queryGroupUserRankRspUri = new Uint32(14);

        public static final Uint32 queryInfoByUidsReqUri = new Uint32(19);
        public static final Uint32 queryInfoByUidsRspUri = new Uint32(20);

        public static final Uint32 groupRankReqUri = new Uint32(21);
        public static final Uint32 groupRankRspUri = new Uint32(22);

        public static final Uint32 queryStatusReqUri = new Uint32(27);
        public static final Uint32 queryStatusRspUri = new Uint32(28);
        public static final Uint32 summaryReqUri = new Uint32(29);
        public static final Uint32 summaryRspUri = new Uint32(30);

        public static final Uint32 detailReqUri = new Uint32(31);
        public static final Uint32 detailRspUri = new Uint32(32);
        public static final Uint32 infoReqUri = new Uint32(33);
        public static final Uint32 infoRspUri = new Uint32(34);
        public static final Uint32 listReqUri = new Uint32(35);
        public static final Uint32 listRspUri = new Uint32(36);
        /**
         * No request constant exists for these two numbers, and LevelRsp and ResultRsp only
         * decode.
         */
        public static final Uint32 levelRspUri = new Uint32(38);
        public static final Uint32 resultRspUri = new Uint32(39);
    }

    /**
     * Hands the class objects of every message in this file to ProtosMapper.register as one array.
     * A message class added later is only part of that call if it is also listed here. The
     * trailing comments give each class's service and command pair in the service-command form.
     */
    public static void registerProtocols() {
        // The array is grouped by feature rather than sorted by command number: 7 and 8 come
        // before 1 and 2, and the 3110 entries sit between 12 and 13.
        ProtosMapper.register(new Class[]{
                UserDataReq.class, //uri 8802-7
                UserDataRsp.class, //uri 8802-8

                UserInfoReq.class, //uri 8802-9
                UserInfoRsp.class, //uri 8802-10

                AutoFollowReq.class, //uri 8802-1
                AutoFollowRsp.class, //uri 8802-2

                UserStatusReq.class, //uri 8802-11
                GroupInfoRsp.class,  //uri 8802-12

                PrivilegeLikeStatusReq.class, //uri 3110-465
                PrivilegeLikeStatusRsp.class, //uri 3110-466
                PrivilegeLikeAddReq.class, //uri 3110-467
                PrivilegeLikeAddRsp.class, //uri 3110-468

                //获取排行信息
                QueryGroupUserRankReq.class, //uri 8802-13
                QueryGroupUserRankRsp.class, //uri 8802-14

                QueryInfoByUidsReq.class, //uri 8802-19
                QueryInfoByUidsRsp.class, //uri 8802-20

                //获取PK信息
                GroupRankReq.class, //uri 8802-21
                GroupRankRsp.class, //uri 8802-22

                QueryStatusReq.class, // uri: 8802-27
                QueryStatusRsp.class, // uri: 8802-28
                SummaryReq.class,     // uri: 8802-29
                SummaryRsp.class,     // uri: 8802-30

                DetailReq.class,      // uri: 8802-31
                DetailRsp.class,      // uri: 8802-32
                InfoReq.class,        // uri: 8802-33
                InfoRsp.class,        // uri: 8802-34
                ListReq.class,        // uri: 8802-35
                ListRsp.class,        // uri: 8802-36
                LevelRsp.class,       // uri: 8802-38
                ResultRsp.class       // uri: 8802-39
        });
    }

    /**
     * Request on privilegeServiceId, command 465. It carries a 32-bit uid, a 64-bit resId and a
     * string map, and PrivilegeLikeStatusRsp is its numbered response.
     */
    public static class PrivilegeLikeStatusReq implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.privilegeServiceId;
        public static final Uint32 commandId = CommandIds.privilegeLikeStatusReqUri;

        public Uint32 uid;
        /**
         * Written with writeUint64, so this field sets a wider slot on the wire than the Uint32
         * fields around it. Changing its type would shift every byte that follows.
         */
        public Uint64 resId;
        public Map<String, String> extend;

        /**
         * Zero defaults and an empty map mean that a freshly built request can be encoded without
         * setting any field.
         */
        public PrivilegeLikeStatusReq() {
            this.uid = new Uint32(0);
            this.resId = new Uint64(0);
            extend = new HashMap<>();
        }

        /**
         * Each call builds a new writer, so repeated calls with unchanged fields produce the same
         * bytes. The order uid, resId, extend is the layout the receiving side reads, so
         * reordering these calls changes the message.
         */
        public void encode(ProtoPacket protoPacket) {
            ProtoWriter protoWriter = new ProtoWriter();
            protoWriter.writeUint32(uid);
            protoWriter.writeUint64(resId);
            ProtoMapWriter.writeStringMap(protoWriter, extend);
            protoPacket.setData(protoWriter.toBytes());
        }

        /**
         * Left empty: this class is only built and encoded on this side, never filled from a
         * packet.
         */
        public void decode(ProtoPacket protoPacket) {

        }

        /**
         * extend is not part of the text, so two requests that differ only in their map print the
         * same.
         */
        @Override
        public String toString() {
            return "PShenquPrivilegeLikeStatusReq{" +
                    "uid=" + uid +
                    ", resid=" + resId +
                    '}';
        }

        /**
         * Returns the static constant, so every instance reports service 3110 whatever its field
         * values are.
         */
        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }
    }

    /**
     * Response to PrivilegeLikeStatusReq on service 3110, command 466. It carries result, status
     * and a string map in that order.
     */
    public static class PrivilegeLikeStatusRsp implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.privilegeServiceId;
        public static final Uint32 commandId = CommandIds.privilegeLikeStatusRspUri;

        public Uint32 result;
        public Uint32 status;
        public Map<String, String> extend;

        /**
         * The defaults stay in place until decode replaces result and status, so reading them
         * before decode gives zero, not null.
         */
        public PrivilegeLikeStatusRsp() {
            this.result = new Uint32(0);
            this.status = new Uint32(0);
            extend = new HashMap<>();
        }

        public void encode(ProtoPacket protoPacket) {

        }

        /**
         * Reads strictly in sequence: the first Uint32 becomes result, the second becomes status,
         * and the rest is taken as the map. A payload of 0, 1 and an empty map leaves result 0,
         * status 1 and extend with no entries added.
         */
        public void decode(ProtoPacket protoPacket) {
            ProtoReader protoReader = new ProtoReader(protoPacket.getData());
            result = protoReader.readUint32();
            status = protoReader.readUint32();
            // The existing extend object is passed in to be filled rather than replaced, which is
            // why the constructor has to create it first.
            ProtoMapReader.readStringMap(protoReader, extend);
        }

        @Override
        public String toString() {
            return "PShenquPrivilegeLikeStatusRsp{" +
                    "result=" + result +
                    ", status=" + status +
                    '}';
        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }
    }

    /**
     * Same wire layout as PrivilegeLikeStatusReq (uid, resId, extend), sent under command 467
     * instead of 465.
     */
    public static class PrivilegeLikeAddReq implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.privilegeServiceId;
        public static final Uint32 commandId = CommandIds.privilegeLikeAddReqUri;

        public Uint32 uid;
        public Uint64 resId;
        public Map<String, String> extend;

        public PrivilegeLikeAddReq() {
            this.uid = new Uint32(0);
            this.resId = new Uint64(0);
            extend = new HashMap<>();
        }

        /**
         * Same three writes in the same order as the status request, so the two requests differ on
         * the wire only by their command id.
         */
        public void encode(ProtoPacket protoPacket) {
            ProtoWriter protoWriter = new ProtoWriter();
            protoWriter.writeUint32(uid);
            protoWriter.writeUint64(resId);
            ProtoMapWriter.writeStringMap(protoWriter, extend);
            protoPacket.setData(protoWriter.toBytes());
        }

        public void decode(ProtoPacket protoPacket) {

        }

        @Override
        public String toString() {
            return "PShenquPrivilegeLikeAddReq{" +
                    "uid=" + uid +
                    ", resid=" + resId +
                    '}';
        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }
    }

    /**
     * Response on service 3110, command 468, carrying only result and a string map.
     */
    public static class PrivilegeLikeAddRsp implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.privilegeServiceId;
        public static final Uint32 commandId = CommandIds.privilegeLikeAddRspUri;

        public Uint32 result;
        public Map<String, String> extend;

        public PrivilegeLikeAddRsp() {
            this.result = new Uint32(0);
            extend = new HashMap<>();
        }

        public void encode(ProtoPacket protoPacket) {

        }

        /**
         * Placed before decode, but method order inside a class has no effect; only the read order
         * within decode matters.
         */
        @Override
        public String toString() {
            return "PShenquPrivilegeLikeAddRsp{" +
                    "result=" + result +
                    '}';
        }

        /**
         * Reads one Uint32 into result, then fills extend with the remaining map.
         */
        public void decode(ProtoPacket protoPacket) {
            ProtoReader protoReader = new ProtoReader(protoPacket.getData());
            result = protoReader.readUint32();
            ProtoMapReader.readStringMap(protoReader, extend);
        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }
    }

    /**
     * Response numbered 12 on the main service, carrying resultCode, groupId, totalCount and a
     * string map.
     */
    public static class GroupInfoRsp implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.groupInfoRspUri;

        /**
         * The constructor body is empty, yet the fields still get their zero defaults. Java runs
         * the instance initializer below before any constructor body, whatever their order in the
         * source.
         */
        public GroupInfoRsp() {

        }

        public Uint32 resultCode;
        public Uint32 groupId;
        public Uint32 totalCount;
        public Map<String, String> extend;

        {
            resultCode = new Uint32(0);
            groupId = new Uint32(0);
            totalCount = new Uint32(0);
            extend = new HashMap<>();
        }

        public void encode(ProtoPacket protoPacket) {

        }

        /**
         * Reads three Uint32 values in declaration order, then the map. This class has no
         * toString, so printing it shows only the default object text.
         */
        public void decode(ProtoPacket protoPacket) {
            ProtoReader reader = new ProtoReader(protoPacket.getData());
            resultCode = reader.readUint32();
            groupId = reader.readUint32();
            totalCount = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extend);
        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }
    }

    /**
     * Request on command 11 with uid and a string map. GroupInfoRsp holds the command number right
     * after it.
     */
    public static class UserStatusReq implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.userStatusReqUri;

        public Uint32 uid;
        public Map<String, String> extend;

        public UserStatusReq() {
            uid = new Uint32(0);
            extend = new HashMap<>();
        }

        /**
         * uid first, then extend; the trailing map keeps the same ending as the other requests
         * here.
         */
        public void encode(ProtoPacket protoPacket) {
            ProtoWriter protoWriter = new ProtoWriter();
            protoWriter.writeUint32(uid);

            ProtoMapWriter.writeStringMap(protoWriter, extend);

            protoPacket.setData(protoWriter.toBytes());
        }

        public void decode(ProtoPacket protoPacket) {

        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }
    }

    /**
     * Response on command 2. Unlike most responses, uid and growth get no default: they stay null
     * until decode runs. Its map is named data instead of extend.
     */
    public static class AutoFollowRsp implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.autoFollowRspUri;

        public Uint32 uid;
        public Uint32 growth;
        public Map<String, String> data;

        {
            data = new HashMap<>();
        }

        public void encode(ProtoPacket protoPacket) {
        }

        /**
         * Reads uid, then growth, then fills data. Both Uint32 fields are assigned only here.
         */
        public void decode(ProtoPacket protoPacket) {
            ProtoReader reader = new ProtoReader(protoPacket.getData());
            uid = reader.readUint32();
            growth = reader.readUint32();
            ProtoMapReader.readStringMap(reader, data);
        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }

        /**
         * Prints the map as mData. Called before decode, it shows null for uid and growth because
         * the initializer sets only data.
         */
        @Override
        public String toString() {
            return "PTLove_AutoFlw_Rsp{" +
                    "uid=" + uid +
                    ", growth=" + growth +
                    ", mData=" + data +
                    '}';
        }
    }

    /**
     * Request on command 1. Only extend gets a starting value, and uid stays null until a caller
     * assigns it.
     */
    public static class AutoFollowReq implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.autoFollowReqUri;

        public Uint32 uid;
        public Map<String, String> extend;

        {
            extend = new HashMap<>();
        }

        /**
         * Writes uid and then the map. AutoFollowRsp, on command 2, is read back in the layout
         * uid, growth, data.
         */
        public void encode(ProtoPacket protoPacket) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            ProtoMapWriter.writeStringMap(writer, extend);
            protoPacket.setData(writer.toBytes());
        }

        public void decode(ProtoPacket protoPacket) {

        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }
    }

    /**
     * Response on command 10 with result, size, total and a string map, all read in that order.
     */
    public static class UserInfoRsp implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.userInfoRspUri;

        public Uint32 result;
        public Uint32 size;
        public Uint32 total;
        public Map<String, String> extend;

        {
            result = new Uint32(0);
            size = new Uint32(0);
            total = new Uint32(0);
            extend = new HashMap<>();
        }

        public void encode(ProtoPacket protoPacket) {
        }

        /**
         * The three Uint32 reads must stay in this order; swapping size and total would put each
         * value in the other field without any error.
         */
        public void decode(ProtoPacket protoPacket) {
            ProtoReader reader = new ProtoReader(protoPacket.getData());
            result = reader.readUint32();
            size = reader.readUint32();
            total = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extend);
        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }
    }

    /**
     * Request on command 9 with uid, size and a string map.
     */
    public static class UserInfoReq implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.userInfoReqUri;

        public Uint32 uid;
        public Uint32 size;
        public Map<String, String> extend;

        {
            uid = new Uint32(0);
            size = new Uint32(0);
            extend = new HashMap<>();
        }

        /**
         * With uid 5 and size 20 the payload is 5, then 20, then the map; UserInfoRsp is its
         * numbered response.
         */
        public void encode(ProtoPacket protoPacket) {
            ProtoWriter protoWriter = new ProtoWriter();
            protoWriter.writeUint32(uid);
            protoWriter.writeUint32(size);
            ProtoMapWriter.writeStringMap(protoWriter, extend);
            protoPacket.setData(protoWriter.toBytes());
        }

        public void decode(ProtoPacket protoPacket) {

        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }
    }

    /**
     * Response on command 8. Defaults come from field initializers rather than an initializer
     * block, which has the same effect before decode.
     */
    public static class UserDataRsp implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.userDataRspUri;

        public Uint32 result = new Uint32(0);
        public Uint32 anchorId = new Uint32(0);
        /**
         * Keyed by Uint32. The values are TrueLoveInfo.TrueLoveUserData objects produced by the
         * reader in decode.
         */
        public Map<Uint32, TrueLoveInfo.TrueLoveUserData> userDataMap = new HashMap<>();
        public Map<String, String> extend = new HashMap<>();

        public void encode(ProtoPacket protoPacket) {

        }

        public void decode(ProtoPacket protoPacket) {
            ProtoReader reader = new ProtoReader(protoPacket.getData());
            result = reader.readUint32();
            anchorId = reader.readUint32();
            // The value class is passed so that the reader knows what type to build for each
            // entry. This map sits between anchorId and extend on the wire, so it must be read
            // after anchorId and before the trailing string map.
            ProtoMapReader.readUint32KeyMap(reader, userDataMap, TrueLoveInfo.TrueLoveUserData.class);
            ProtoMapReader.readStringMap(reader, extend);
        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }
    }

    /**
     * Request on command 7 with uid and a string map, answered by number by UserDataRsp (8).
     */
    public static class UserDataReq implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.userDataReqUri;

        public Uint32 uid = new Uint32(0);
        public Map<String, String> extend = new HashMap<>();

        public void encode(ProtoPacket protoPacket) {
            ProtoWriter protoWriter = new ProtoWriter();
            protoWriter.writeUint32(uid);

            ProtoMapWriter.writeStringMap(protoWriter, extend);

            protoPacket.setData(protoWriter.toBytes());
        }

        public void decode(ProtoPacket protoPacket) {

        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }
    }

    /**
     * Request on command 13 with anchorId, offset and size. Its extend has package access rather
     * than being public like most requests' maps.
     */
    public static class QueryGroupUserRankReq implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.queryGroupUserRankReqUri;//13

        public Uint32 anchorId = new Uint32(0);
        public Uint32 offset = new Uint32(0);
        public Uint32 size = new Uint32(0);
        /**
         * extend has package access, so only code in com.garvato.core.truelove can add entries;
         * otherwise encode always sends an empty map.
         */
        Map<String, String> extend = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }

        /**
         * With anchorId 100, offset 0 and size 20 the writer receives 100, 0, 20 and then the map.
         * GroupRankReq uses this exact layout under command 21.
         */
        public void encode(ProtoPacket protoPacket) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(anchorId);
            writer.writeUint32(offset);
            writer.writeUint32(size);
            ProtoMapWriter.writeStringMap(writer, extend);
            protoPacket.setData(writer.toBytes());
        }

        public void decode(ProtoPacket protoPacket) {

        }

        /**
         * Unlike the privilege requests, this text includes extend.
         */
        @Override
        public String toString() {
            return "PTLoveQueryGroupUserRankReq{" +
                    "anchorId=" + anchorId +
                    ", offset=" + offset +
                    ", size=" + size +
                    ", extend=" + extend +
                    '}';
        }
    }

    /**
     * Response on command 14. rankInfo is a list of string maps read from the wire, and extend has
     * package access.
     */
    public static class QueryGroupUserRankRsp implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.queryGroupUserRankRspUri;//14

        public Uint32 result = new Uint32(0);
        public Uint32 anchorId = new Uint32(0);
        public ArrayList<Map<String, String>> rankInfo = new ArrayList<>();
        Map<String, String> extend = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }

        public void encode(ProtoPacket protoPacket) {

        }

        /**
         * result and anchorId come first, then the list of maps, then the single trailing map.
         * rankInfo is filled in place, so the list created in the field initializer must exist
         * before decode.
         */
        public void decode(ProtoPacket protoPacket) {
            ProtoReader reader = new ProtoReader(protoPacket.getData());
            result = reader.readUint32();
            anchorId = reader.readUint32();
            ProtoMapReader.readStringMapList(reader, rankInfo);
            ProtoMapReader.readStringMap(reader, extend);
        }

        @Override
        public String toString() {
            return "PTLoveQueryGroupUserRankRsp{" +
                    "result=" + result +
                    ", anchorId=" + anchorId +
                    ", rankInfo=" + rankInfo +
                    '}';
        }
    }

    /**
     * Request on command 19 whose payload is a list of Uint32 ids followed by a string map, with
     * no separate uid field.
     */
    public static class QueryInfoByUidsReq implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.queryInfoByUidsReqUri;//19

        public ArrayList<Uint32> uids = new ArrayList<>();
        public Map<String, String> extend = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }

        /**
         * The list is written before the map; an empty uids list is passed through as is, with no
         * check. For uids 1001 and 1002 the writer gets that list first and extend second.
         */
        public void encode(ProtoPacket protoPacket) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeUint32List(writer, uids);
            ProtoMapWriter.writeStringMap(writer, extend);
            protoPacket.setData(writer.toBytes());
        }

        public void decode(ProtoPacket protoPacket) {

        }
    }

    /**
     * Response on command 20 with result, a list of string maps in infos and a package-access
     * extend.
     */
    public static class QueryInfoByUidsRsp implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.queryInfoByUidsRspUri;//20

        public Uint32 result = new Uint32(0);
        public ArrayList<Map<String, String>> infos = new ArrayList<>();
        Map<String, String> extend = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }

        public void encode(ProtoPacket protoPacket) {

        }

        /**
         * The list is filled in place, and the map after it is read only once the list has been
         * consumed.
         */
        public void decode(ProtoPacket protoPacket) {
            ProtoReader reader = new ProtoReader(protoPacket.getData());
            result = reader.readUint32();
            ProtoMapReader.readStringMapList(reader, infos);
            ProtoMapReader.readStringMap(reader, extend);
        }

        @Override
        public String toString() {
            return "PMobQueryTLoveInfoByUidsRsp{" +
                    "result=" + result +
                    ", infos=" + infos +
                    ", extend=" + extend +
                    '}';
        }
    }

    /**
     * Request on command 21 with the same anchorId, offset, size and map layout as
     * QueryGroupUserRankReq.
     */
    public static class GroupRankReq implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.groupRankReqUri;//21

        public Uint32 anchorId = new Uint32(0);
        public Uint32 offset = new Uint32(0);
        public Uint32 size = new Uint32(0);
        Map<String, String> extend = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }

        /**
         * Three Uint32 writes and then the map; only the command id tells this message apart from
         * the one on command 13.
         */
        public void encode(ProtoPacket protoPacket) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(anchorId);
            writer.writeUint32(offset);
            writer.writeUint32(size);
            ProtoMapWriter.writeStringMap(writer, extend);
            protoPacket.setData(writer.toBytes());
        }

        public void decode(ProtoPacket protoPacket) {

        }

        @Override
        public String toString() {
            return "TLoveGroupRankReq{" +
                    "anchorid=" + anchorId +
                    ", offset=" + offset +
                    ", size=" + size +
                    ", extend=" + extend +
                    '}';
        }
    }

    /**
     * Response on command 22. It carries two lists of string maps, rankInfo and pkInfo, both with
     * package access, plus extend.
     */
    public static class GroupRankRsp implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.groupRankRspUri;//22

        public Uint32 result = new Uint32(0);
        public Uint32 anchorId = new Uint32(0);
        List<Map<String, String>> rankInfo = new ArrayList<>();
        List<Map<String, String>> pkInfo = new ArrayList<>();
        Map<String, String> extend = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }

        public void encode(ProtoPacket protoPacket) {

        }

        /**
         * rankInfo is read before pkInfo. The two have the same type on the wire, so swapping
         * these calls would swap their contents silently.
         */
        public void decode(ProtoPacket protoPacket) {
            ProtoReader reader = new ProtoReader(protoPacket.getData());
            result = reader.readUint32();
            anchorId = reader.readUint32();
            ProtoMapReader.readStringMapList(reader, rankInfo);
            ProtoMapReader.readStringMapList(reader, pkInfo);
            ProtoMapReader.readStringMap(reader, extend);
        }

        /**
         * Prints each list's size next to its contents; size() is safe here because both lists are
         * created by their field initializers.
         */
        @Override
        public String toString() {
            return "result=" + result +
                    ", anchorId=" + anchorId +
                    ", rankInfo.size and rankInfo=" + rankInfo.size() + " " + rankInfo +
                    ", pkInfo.size and pkInfo=" + pkInfo.size() + " " + pkInfo +
                    ", extend=" + extend +
                    '}';
        }
    }

    /**
     * Response on command 28 with result, status, count and a string map.
     */
    public static class QueryStatusRsp implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.queryStatusRspUri;//28

        public Uint32 result;
        public Uint32 status;
        public Uint32 count;
        public Map<String, String> extend;

        {
            result = new Uint32(0);
            status = new Uint32(0);
            count = new Uint32(0);
            extend = new HashMap<>();
        }

        public void encode(ProtoPacket protoPacket) {
        }

        /**
         * Reads three Uint32 values and then the map. InfoRsp reads this same layout under command
         * 34.
         */
        public void decode(ProtoPacket protoPacket) {
            ProtoReader reader = new ProtoReader(protoPacket.getData());
            result = reader.readUint32();
            status = reader.readUint32();
            count = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extend);
        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }
    }

    /**
     * Request on command 27 with uid and a string map, answered by number by QueryStatusRsp.
     */
    public static class QueryStatusReq implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.queryStatusReqUri;//27
        public Uint32 uid;
        public Map<String, String> extend;

        {
            uid = new Uint32(0);
            extend = new HashMap<>();
        }

        public void encode(ProtoPacket protoPacket) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            ProtoMapWriter.writeStringMap(writer, extend);
            protoPacket.setData(writer.toBytes());
        }

        public void decode(ProtoPacket protoPacket) {

        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }
    }

    /**
     * Response on command 39 that holds a single Uint32 and no map. It is the only response here
     * whose payload does not end in a string map.
     */
    public static class ResultRsp implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.resultRspUri;//39
        public Uint32 result;

        {
            result = new Uint32(0);
        }

        public void encode(ProtoPacket protoPacket) {
        }

        /**
         * Reads only result; nothing after the first Uint32 is read.
         */
        public void decode(ProtoPacket protoPacket) {
            ProtoReader reader = new ProtoReader(protoPacket.getData());
            result = reader.readUint32();
        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }
    }

    /**
     * Request on command 35 with anchorId and offset but no size field, unlike the two rank
     * requests, followed by a string map.
     */
    public static class ListReq implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.listReqUri;//35
        public Uint32 anchorId;
        public Uint32 offset;
        public Map<String, String> extend;

        {
            anchorId = new Uint32(0);
            offset = new Uint32(0);
            extend = new HashMap<>();
        }

        /**
         * Writes anchorId, then offset, then the map, which ListRsp numbers as its reply.
         */
        public void encode(ProtoPacket protoPacket) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(anchorId);
            writer.writeUint32(offset);
            ProtoMapWriter.writeStringMap(writer, extend);

            protoPacket.setData(writer.toBytes());
        }

        public void decode(ProtoPacket protoPacket) {

        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }
    }

    /**
     * Response on command 36 with result, count and a string map.
     */
    public static class ListRsp implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.listRspUri;//36

        public Uint32 result;
        public Uint32 count;
        public Map<String, String> extend;

        {
            result = new Uint32(0);
            count = new Uint32(0);
            extend = new HashMap<>();
        }

        public void encode(ProtoPacket protoPacket) {
        }

        /**
         * Two Uint32 reads and then the map. DetailRsp reads the same layout under command 32.
         */
        public void decode(ProtoPacket protoPacket) {
            ProtoReader reader = new ProtoReader(protoPacket.getData());
            result = reader.readUint32();
            count = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extend);
        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }
    }

    /**
     * Request on command 29 with uid and a string map.
     */
    public static class SummaryReq implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.summaryReqUri;//29
        public Uint32 uid;
        public Map<String, String> extend;

        {
            uid = new Uint32(0);
            extend = new HashMap<>();
        }

        /**
         * Same layout as QueryStatusReq and InfoReq; only the command id separates these messages.
         */
        public void encode(ProtoPacket protoPacket) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            ProtoMapWriter.writeStringMap(writer, extend);
            protoPacket.setData(writer.toBytes());
        }

        public void decode(ProtoPacket protoPacket) {

        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }
    }

    /**
     * Response on command 30 with result, count, total and a string map, read in that order.
     */
    public static class SummaryRsp implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.summaryRspUri;//30

        public Uint32 result;
        public Uint32 count;
        public Uint32 total;
        public Map<String, String> extend;

        {
            result = new Uint32(0);
            count = new Uint32(0);
            total = new Uint32(0);
            extend = new HashMap<>();
        }

        public void encode(ProtoPacket protoPacket) {
        }

        /**
         * count comes before total on the wire, which is the reverse of UserInfoRsp's
         * size-then-total naming. Keep the fields matched to their positions, not to similar
         * names.
         */
        public void decode(ProtoPacket protoPacket) {
            ProtoReader reader = new ProtoReader(protoPacket.getData());
            result = reader.readUint32();
            count = reader.readUint32();
            total = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extend);
        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }
    }

    /**
     * Response on command 34 with result, status, count and a string map.
     */
    public static class InfoRsp implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.infoRspUri;//34

        public Uint32 result;
        public Uint32 status;
        public Uint32 count;
        public Map<String, String> extend;

        {
            result = new Uint32(0);
            status = new Uint32(0);
            count = new Uint32(0);
            extend = new HashMap<>();
        }

        public void encode(ProtoPacket protoPacket) {
        }

        /**
         * Same read sequence as QueryStatusRsp, so both classes fill their fields identically from
         * the same bytes.
         */
        public void decode(ProtoPacket protoPacket) {
            ProtoReader reader = new ProtoReader(protoPacket.getData());
            result = reader.readUint32();
            status = reader.readUint32();
            count = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extend);
        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }
    }

    /**
     * The push tips of a user for an anchor (command 31): uid, anchorId, then extend. Answered by DetailRsp.
     */
    public static class DetailReq implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.detailReqUri;//31
        public Uint32 uid;
        public Uint32 anchorId;
        public Map<String, String> extend;

        {
            uid = new Uint32(0);
            anchorId = new Uint32(0);
            extend = new HashMap<>();
        }

        /**
         * Writes uid, anchorId and then the map, in the order decode below reads them back.
         */
        public void encode(ProtoPacket protoPacket) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            writer.writeUint32(anchorId);
            ProtoMapWriter.writeStringMap(writer, extend);
            protoPacket.setData(writer.toBytes());
        }

        /**
         * Mirrors encode field for field, so bytes produced by encode decode back into the same
         * uid, anchorId and map entries. This class is one of two requests here that implement
         * decode.
         */
        public void decode(ProtoPacket protoPacket) {
            ProtoReader reader = new ProtoReader(protoPacket.getData());
            uid = reader.readUint32();
            anchorId = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extend);
        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }
    }

    /**
     * The true-love badge of a user (command 33): uid then extend. Answered by InfoRsp.
     */
    public static class InfoReq implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.infoReqUri;//33
        public Uint32 uid;
        public Map<String, String> extend;

        {
            uid = new Uint32(0);
            extend = new HashMap<>();
        }

        /**
         * uid first, then the map; decode below reads this same layout.
         */
        public void encode(ProtoPacket protoPacket) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            ProtoMapWriter.writeStringMap(writer, extend);
            protoPacket.setData(writer.toBytes());
        }

        /**
         * Mirrors encode, so a packet made by encode can be read back into an InfoReq.
         */
        public void decode(ProtoPacket protoPacket) {
            ProtoReader reader = new ProtoReader(protoPacket.getData());
            uid = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extend);
        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }
    }

    /**
     * Response on command 32 with result, count and a string map.
     */
    public static class DetailRsp implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.detailRspUri;//32

        public Uint32 result;
        public Uint32 count;
        public Map<String, String> extend;

        {
            result = new Uint32(0);
            count = new Uint32(0);
            extend = new HashMap<>();
        }

        public void encode(ProtoPacket protoPacket) {
        }

        /**
         * Reads the two Uint32 values before the map. DetailReq uses command 31, the number just
         * below.
         */
        public void decode(ProtoPacket protoPacket) {
            ProtoReader reader = new ProtoReader(protoPacket.getData());
            result = reader.readUint32();
            count = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extend);
        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }
    }

    /**
     * Response on command 38 with result, level, count and a string map. No request class in this
     * file uses the number before it.
     */
    public static class LevelRsp implements IEntProtocol {
        public static final Uint32 serviceId = ServiceIds.mainServiceId;
        public static final Uint32 commandId = CommandIds.levelRspUri;//38

        public Uint32 result;
        public Uint32 level;
        public Uint32 count;
        public Map<String, String> extend;

        {
            result = new Uint32(0);
            level = new Uint32(0);
            count = new Uint32(0);
            extend = new HashMap<>();
        }

        public void encode(ProtoPacket protoPacket) {
        }

        /**
         * Reads level between result and count. Dropping or reordering one read shifts every later
         * value, including where the map is taken from.
         */
        public void decode(ProtoPacket protoPacket) {
            ProtoReader reader = new ProtoReader(protoPacket.getData());
            result = reader.readUint32();
            level = reader.readUint32();
            count = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extend);
        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }
    }
}
