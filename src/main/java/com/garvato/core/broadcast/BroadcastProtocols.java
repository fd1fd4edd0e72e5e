/*
 * Defines the three red-packet broadcasts of service 60 and their subtypes, and registers them
 * with ProtosMapper. Each class reports its ids through getServiceId and getCommandId. Each decode
 * pops the public fields from the packet in wire order, and BroadcastCore then reads those fields.
 * The gold and diamond broadcasts share one field layout, while the reminder carries only text and
 * an extension map.
 */
package com.garvato.core.broadcast;

import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * 广播 Protocol 定义类
 */
public class BroadcastProtocols {

    public static void registerProtocols() {
        // BroadcastCore's constructor calls this. Each class pairs service 60 with its own
        // subtype.
        ProtosMapper.register(new Class[]{RedPacketGoldBroadcast.class, RedPacketDiamondBroadcast.class, RedPacketDiamondRemindBroadcast.class});
    }

    /**
     * 广播Type
     */
    public static final class BroadcastServiceType {
        /**
         * 广播type
         */
        public static final Uint32 broadcastServiceType = new Uint32(60);
    }

    /**
     * Subtypes within service 60 are gold 9, diamond 10 and diamond reminder 22. BroadcastCore
     * compares incoming subtypes against these same constants.
     */
    public static class BroadcastSubTypes {
        /**
         * 黄金红包
         */
        public static final Uint32 goldSubType = new Uint32(9);
        /**
         * 钻石红包
         */
        public static final Uint32 diamondSubType = new Uint32(10);
        /**
         * 钻石红包提醒
         */
        public static final Uint32 diamondRemindSubType = new Uint32(22);
    }

    /**
     * <p> 黄金红包广播 </p>
     */
    public static class RedPacketGoldBroadcast implements IEntProtocol {
        /**
         * Both ids point at the shared constants, so changing BroadcastSubTypes changes what this
         * class reports.
         */
        public static final Uint32 serviceType_goldRp = BroadcastServiceType.broadcastServiceType;
        public static final Uint32 subType_goldRp = BroadcastSubTypes.goldSubType;

        public String nick;      /**<用户昵称 */
        public String anchorNick;    /**<主播昵称 */
        public Uint32 shortCid;    /**<房间短ID */
        /**
         * topCid and subCid have no default and stay null until decode fills them.
         */
        public Uint32 topCid;
        public Uint32 subCid;
        public Map<String, String> extendInfo = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return serviceType_goldRp;
        }

        @Override
        public Uint32 getCommandId() {
            return subType_goldRp;
        }

        @Override
        public void encode(ProtoPacket cpacket) {

        }

        @Override
        public String toString() {
            // BroadcastCore prints this in its debug log.
            return "PRedPacketGoldBC{" +
                    "nick='" + nick + '\'' +
                    ", anchorNick='" + anchorNick + '\'' +
                    ", shortCid=" + shortCid +
                    ", topCid=" + topCid +
                    ", subCid=" + subCid +
                    ", extendInfo=" + extendInfo +
                    '}';
        }

        @Override
        public void decode(ProtoPacket cpacket) {
            // The wire fixes this order: two strings, three Uint32 values, then a string map read
            // into the existing extendInfo. Reordering any pop shifts every field after it.
            ProtoReader reader = new ProtoReader(cpacket.getBytes());
            this.nick = reader.popString();
            this.anchorNick = reader.popString();
            this.shortCid = reader.popUint32();
            this.topCid = reader.popUint32();
            this.subCid = reader.popUint32();
            ProtoMapReader.readStringMap(reader, this.extendInfo);
        }
    }

    /**
     * <p> 钻石红包广播 </p>
     */
    public static class RedPacketDiamondBroadcast implements IEntProtocol {
        /**
         * Uses the same id pattern with subtype 10, and the field layout matches the gold
         * broadcast exactly.
         */
        public static final Uint32 serviceType_diamondRp = BroadcastServiceType.broadcastServiceType;
        public static final Uint32 subType_diamondRp = BroadcastSubTypes.diamondSubType;

        public String nick;      /**<用户昵称 */
        public String anchorNick;    /**<主播昵称 */
        public Uint32 shortCid;    /**<房间短ID */
        public Uint32 topCid;
        public Uint32 subCid;
        public Map<String, String> extendInfo = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return serviceType_diamondRp;
        }

        @Override
        public Uint32 getCommandId() {
            return subType_diamondRp;
        }

        @Override
        public void encode(ProtoPacket cpacket) {

        }

        @Override
        public String toString() {
            return "PRedPacketDiamondBC{" +
                    "nick='" + nick + '\'' +
                    ", anchorNick='" + anchorNick + '\'' +
                    ", shortCid=" + shortCid +
                    ", topCid=" + topCid +
                    ", subCid=" + subCid +
                    ", extendInfo=" + extendInfo +
                    '}';
        }

        @Override
        public void decode(ProtoPacket cpacket) {
            // This decode is written separately from the gold one, so a change to either layout
            // has to be made in both places.
            ProtoReader reader = new ProtoReader(cpacket.getBytes());
            this.nick = reader.popString();
            this.anchorNick = reader.popString();
            this.shortCid = reader.popUint32();
            this.topCid = reader.popUint32();
            this.subCid = reader.popUint32();
            ProtoMapReader.readStringMap(reader, this.extendInfo);
        }
    }

    /**
     * <p> 钻石红包提醒广播 </p>
     */
    public static class RedPacketDiamondRemindBroadcast implements IEntProtocol {
        public static final Uint32 serviceType_diamondRedPacketRemind = BroadcastServiceType.broadcastServiceType;
        public static final Uint32 subType_diamondRedPacketRemind = BroadcastSubTypes.diamondRemindSubType;

        /**
         * Stays null until decode runs.
         */
        public String remindText;      /**<提醒文本 */
        public Map<String, String> extendInfo = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return serviceType_diamondRedPacketRemind;
        }

        @Override
        public Uint32 getCommandId() {
            return subType_diamondRedPacketRemind;
        }

        @Override
        public void encode(ProtoPacket cpacket) {

        }

        @Override
        public String toString() {
            // BroadcastCore prints this in its debug log before firing the remind callback.
            return "PRedPacketDiamondRemindBC{" +
                    "remindText='" + remindText + '\'' +
                    ", extendInfo=" + extendInfo +
                    '}';
        }

        @Override
        public void decode(ProtoPacket cpacket) {
            // In this packet only the reminder text comes before the extension map.
            ProtoReader reader = new ProtoReader(cpacket.getBytes());
            this.remindText = reader.popString();
            ProtoMapReader.readStringMap(reader, this.extendInfo);
        }
    }
}
