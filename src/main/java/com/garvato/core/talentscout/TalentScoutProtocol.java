/*
 * Defines the wire messages of service 9531: a state request, the server's state notify, a
 * settings request and a rank response. Each message reports the shared service id and a command
 * id from Commands. Outgoing messages fill encode and leave decode empty, and incoming ones do the
 * reverse. Bodies are written with ProtoWriter and read with ProtoReader in a fixed field order,
 * with string maps written or read last through ProtoMapWriter or ProtoMapReader.
 * registerProtocols hands only the state request and the notify to ProtosMapper.
 */
package com.garvato.core.talentscout;

import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint64;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalentScoutProtocol {

    public static final class Service2 {
        /**
         * All messages here share this one service id, and the command id tells them apart.
         */
        public static final Uint32 SERVICE_ID = new Uint32(9531);
    }

    public static class Commands {
        public static final Uint32 CMD_STATE = new Uint32(1);// 请求状态
        public static final Uint32 CMD_NOTIFY = new Uint32(2);
        public static final Uint32 CMD_SETTINGS = new Uint32(3);
        public static final Uint32 CMD_RANK = new Uint32(4); // 排行
    }

    /**
     * Only the request and notify classes are passed to ProtosMapper here, and SettingsRequest and
     * TalentRankResponse are not.
     */
    public static void registerProtocols() {
        ProtosMapper.register(new Class[]{
                TalentScoutStateRequest.class,
                TalentScoutNotify.class
        });
    }

    /**
     * 请求状态 9531 1
     */
    public static class TalentScoutStateRequest implements IEntProtocol {
        public static final Uint32 SERVICE_ID = Service2.SERVICE_ID;
        public static final Uint32 COMMAND_ID = Commands.CMD_STATE;

        /**
         * These params are the whole request body, and an empty map still produces a body that
         * holds only the map's encoding.
         */
        public Map<String, String> params = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        /**
         * The body is only the params map, so this request carries no user or channel field of its
         * own.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();

            ProtoMapWriter.writeMap(writer, params);
            packet.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket packet) {

        }
    }

    /**
     * 9531 2
     */
    public static class TalentScoutNotify implements IEntProtocol {
        public static final Uint32 SERVICE_ID = Service2.SERVICE_ID;
        public static final Uint32 COMMAND_ID = Commands.CMD_NOTIFY;

        /**
         * Decode fills these fields in declaration order, and that order must match the sender's
         * layout exactly.
         */
        Uint32 status;//状态
        /**
         * The uids arrive as 32-bit values, and the core widens them with longValue into long
         * fields.
         */
        Uint32 scoutUid;//经纪人UID
        String scoutName;//经纪人名称
        Uint32 scoutTopid;//经纪人频道Topid
        Uint32 scoutSubid;//经纪人默认直播间
        String scoutUrl;//经纪人头像
        Uint32 talentUid;//新人UID
        String talentName;// 新人名称
        Uint32 talentTopid;//新人频道Topid
        Uint32 talentSubid;//新人默认直播间
        String talentUrl;//新人头像,
        /**
         * This is the only field read as 64-bit, and the core converts it with longValue for
         * TalentScoutInfo.totalGiftNum.
         */
        Uint64 totalGiftNum;//累积分成
        Uint32 leftSec;//剩余秒数，进入模式的的时候
        String extra;//备注
        /**
         * Decode fills this from the trailing map, but the core does not copy it into
         * TalentScoutInfo.
         */
        public Map<String, String> extras = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        public void encode(ProtoPacket packet) {

        }

        /**
         * Each pop advances the reader, so swapping two lines shifts every later field. For
         * example, moving the scoutName pop above scoutUid would read the uid's bytes as a string.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBytes());

            status = reader.popUint32();
            scoutUid = reader.popUint32();
            scoutName = reader.popString();
            scoutTopid = reader.popUint32();
            scoutSubid = reader.popUint32();
            scoutUrl = reader.popString();
            talentUid = reader.popUint32();
            talentName = reader.popString();
            talentTopid = reader.popUint32();
            talentSubid = reader.popUint32();
            talentUrl = reader.popString();
            totalGiftNum = reader.popUint64();
            leftSec = reader.popUint32();
            extra = reader.popString();

            // The trailing entries are read into the extras map created with this object.
            ProtoMapReader.readMap(reader, extras);
        }
    }

    /**
     * 设置 9531 3
     */
    public static class SettingsRequest implements IEntProtocol {
        public static final Uint32 SERVICE_ID = Service2.SERVICE_ID;
        public static final Uint32 COMMAND_ID = Commands.CMD_SETTINGS;

        /**
         * Encode pushes these three without any check, so each should be set before encode runs.
         */
        Uint32 appId;
        Uint32 channelId;
        Uint32 mode;
        public Map<String, String> settings = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();

            // appId, channelId and mode go first, in that order, and the settings map follows
            // them.
            writer.push(appId);
            writer.push(channelId);
            writer.push(mode);

            ProtoMapWriter.writeMap(writer, settings);
            packet.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket packet) {

        }
    }

    /**
     * 排行 9531 4
     */
    public static class TalentRankResponse implements IEntProtocol {
        public static final Uint32 SERVICE_ID = Service2.SERVICE_ID;
        public static final Uint32 COMMAND_ID = Commands.CMD_RANK;

        /**
         * These are declared in one order, but decode reads flag, seq, total and then resultCode,
         * and the decode order is the one on the wire.
         */
        Uint32 resultCode;
        Uint32 seq;
        Uint32 total;
        Uint32 flag;
        String message;

        /**
         * Each list holds one string map per entry, and all three start empty before decode fills
         * them.
         */
        List<Map<String, String>> rankList = new ArrayList<Map<String, String>>();
        List<Map<String, String>> topList = new ArrayList<Map<String, String>>();
        List<Map<String, String>> sideList = new ArrayList<Map<String, String>>();

        Map<String, String> extras = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        public void encode(ProtoPacket packet) {

        }

        /**
         * The body is a header of four uint32 values, then three lists of string maps and a final
         * map, read strictly in that order.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBytes());

            flag = reader.popUint32();
            seq = reader.popUint32();
            total = reader.popUint32();
            resultCode = reader.popUint32();

            ProtoMapReader.readStringMapList(reader, rankList);
            ProtoMapReader.readStringMapList(reader, topList);
            ProtoMapReader.readStringMapList(reader, sideList);
            ProtoMapReader.readMap(reader, extras);
        }
    }
}
