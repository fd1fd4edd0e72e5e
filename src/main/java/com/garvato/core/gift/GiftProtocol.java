/*
 * Holds the wire messages of a gift service as nested classes. Each class reports a main command
 * from MainCmd through getServiceId and a sub command from SubCmd through getCommandId, and the
 * two together name the message. encode builds a fresh ProtoWriter, writes the fields in one fixed
 * order and stores the bytes on the packet. decode reads the same order back from the packet's
 * bytes, and a class used in only one direction leaves the other method empty. registerProtocols
 * hands a list of these classes to ProtosMapper, and the string constants at the top are plain
 * values for callers.
 */
package com.garvato.core.gift;

import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint16;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A namespace only: it has no instance state, and every member, nested classes included, is
 * static. Any message class can therefore be created on its own without a GiftProtocol object.
 */
public class GiftProtocol {
    /**
     * Nothing in this file reads these string constants; they exist for callers. The case of each
     * value is part of the value, for example BROADCAST in capitals next to isbiggift in lower
     * case. Renaming a Java field leaves the string unchanged, while editing a string changes what
     * callers store or look up.
     */
    public static final String NOBLE = "noble";
    public static final String ACT_NOBLE_TYPE = "actNobleType";
    public static final String NOBLE_V2 = "nobleV2";
    public static final String GUARD = "guard";
    public static final String SUPER_START = "superstart";
    public static final String IS_PREPAID = "isprepaid";
    public static final String IS_BIG_GIFT = "isbiggift";
    public static final String IS_AR_GIFT = "isargift";
    public static final String BROADCAST = "BROADCAST";
    /**
     * These are int values 0 and 1, not Uint32. Assigning one to a Uint32 field such as
     * MobFreePropsReq.FLAG therefore needs a wrapper like new Uint32(FLAG_SET).
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_SET = 1;
    public static final String SEND_GIFT_FROM_GUID = "send_gift_from_guid";
    public static final String GIFT_PIC_URL = "GIFT_PICURL";
    public static final String SUB_CH = "subch";
    /**
     * Numeric codes held as strings, so they match string values such as a map entry whose value
     * is "10". They are not Uint32 values and cannot be assigned directly to the Uint32 fields of
     * the messages below.
     */
    public static final String TYPE_CODE_10 = "10";
    public static final String TYPE_CODE_502 = "502";
    public static final String PBUY_KEY_PRODUCT_INFO = "PBUY_KEY_PRODUCTINFO";
    public static final String IS_GLOBAL_GIFT = "isGlobalGift";
    /**
     * A ready-made JSON object with one key, isHitGift. Its value is the quoted string "true", not
     * a JSON boolean, so a parser returns text for that key.
     */
    public static final String HIT_GIFT_JSON = "{\"isHitGift\": \"true\"}";
    public static final String CLIENT_TEMP_ID = "CLIENT_TEMPID";
    public static final String TEMPLATE_GIFT_XML_KEY = "TEMPLATE_GIFT_XML_KEY_BY_ROBIN";
    public static final String BC_BAR = "BCBAR";
    public static final String BC_TYPE = "BCTYPE";
    public static final String KEY_SEND_TYPE = "sendType";
    public static final String KEY_COMBO_SEQ = "comboSeq";
    public static String MULTI_COMBOS = "multiCombos";
    public static String CURRENT_COUNT = "current_Count";
    public static String MULTI_COMBO_FAIL = "multComboFail";

    /**
     * Passes one array of message classes to ProtosMapper.registerProtos in a single call. From
     * this method, only the classes named in the array reach ProtosMapper, so a new message class
     * has to be added here to be passed on. GetStatusOfHitIconRspV2 is listed as well as its
     * parent because it reports a different sub command.
     */
    public static void registerProtocols() {
        ProtosMapper.registerProtos(new Class[]{PGiftConfigReq.class, PGiftConfigRsp.class, PSendGiftReq.class, PSendGiftRsp.class, PMoneyConfirmReq.class, PMoneyConfirmRsp.class, PPaidGiftBroadcastMerge.class, ComboFloatEffectsMobBC.class, ComboAllChannelNotifyMobBC.class, GiftUnionEffectMobBC.class, UnionEffectsStatusMobReq.class, UnionEffectsStatusMobRsp.class, GiftUnionEffectsMobReq.class, GiftUnionEffectsMobResp.class, MobFreePropsReq.class, MobFreePropsRsp.class, PSendFreeGiftReq.class, PSendFreeGiftRsp.class, FreePropsBroadcastMerge.class, PTeamPkFreeGiftNotice.class, FCComboFloatEffectsMobBC.class, GiftExtendReq.class, GetStatusOfHitIconRsp.class, GetStatusOfHitIconRspV2.class});
    }

    /** Same payload as GetStatusOfHitIconRsp, delivered under another sub command. */
    public static class GetStatusOfHitIconRspV2 extends GetStatusOfHitIconRsp {
        /**
         * Named MAIN_CMD2 and SUB_CMD2 rather than MAIN_CMD and SUB_CMD, so the parent's static
         * fields stay visible under their own names. The getters below return these, which gives
         * the pair (8815, 10), where the parent gives (8815, 9).
         */
        public static Uint32 MAIN_CMD2 = MainCmd.GIFT_STATUS_MAIN;
        public static Uint32 SUB_CMD2 = SubCmd.SUB_GET_STATUS_RSP_V2;

        /**
         * Overridden even though it returns the same main command as the parent. This way both
         * parts of the pair come from this class's own fields. decode and toString are inherited
         * unchanged, so the payload layout is the parent's.
         */
        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD2;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD2;
        }
    }

    /**
     * Response on (8815, 9). decode fills five 32-bit numbers and then one string map. encode
     * writes nothing, so this class is only read from packets here.
     */
    public static class GetStatusOfHitIconRsp implements IEntProtocol {
        public static Uint32 MAIN_CMD = MainCmd.GIFT_STATUS_MAIN;
        public static Uint32 SUB_CMD = SubCmd.SUB_GET_STATUS_RSP;
        /**
         * Each numeric field starts at 0 and is replaced by a new Uint32 object during decode. A
         * reference taken before decode therefore keeps the old value.
         */
        public Uint32 TYPE = new Uint32(0);
        public Uint32 NUM = new Uint32(0);
        public Uint32 TOTAL_NUM = new Uint32(0);
        public Uint32 ICON_FLAG = new Uint32(0);
        public Uint32 RESULT = new Uint32(0);
        /**
         * Created once with the object. decode fills it in place and never assigns a new map to
         * this field.
         */
        public HashMap<String, String> EXTEND_INFO = new HashMap<>();

        /**
         * getServiceId and getCommandId together form this class's (main, sub) pair, here (8815,
         * 9). The same sub number is used elsewhere with another main command, so the main command
         * is needed to tell messages apart.
         */
        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        public void encode(ProtoPacket packet) {
        }

        /**
         * The reader moves forward with every read, so the order of these statements is the wire
         * layout. Swapping two reads gives one field another's bytes, and dropping one shifts
         * every field after it. The map is read last and fills EXTEND_INFO in place.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBytes());
            this.TYPE = reader.readUint32();
            this.NUM = reader.readUint32();
            this.TOTAL_NUM = reader.readUint32();
            this.ICON_FLAG = reader.readUint32();
            this.RESULT = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.EXTEND_INFO);
        }

        /**
         * The map part is printed through HashMap's own toString, whose entry order is not
         * defined. Two equal responses may therefore print their extend info in different orders.
         */
        @Override
        public String toString() {
            return "GetStatusOfHitIconRsp{type=" + this.TYPE + ", num=" + this.NUM + ", totalNum=" + this.TOTAL_NUM + ", iconFlag=" + this.ICON_FLAG + ", result=" + this.RESULT + ", extendInfo=" + this.EXTEND_INFO + '}';
        }
    }

    /**
     * Request on (8815, 7) whose whole payload is one string map. decode is empty, so this class
     * is only written here.
     */
    public static class GiftExtendReq implements IEntProtocol {
        public static Uint32 MAIN_CMD = MainCmd.GIFT_STATUS_MAIN;
        public static Uint32 SUB_CMD = SubCmd.SUB_GIFT_EXTEND_REQ;
        public HashMap<String, String> EXTEND = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        /**
         * A new writer is made on each call, so every encode produces the full payload from the
         * current map. Repeated calls do not add to earlier output. The entries follow the
         * iteration order of the HashMap, which is not defined.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeStringMap(writer, this.EXTEND);
            packet.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket packet) {
        }
    }

    /**
     * Has the same field list and order as ComboFloatEffectsMobBC but reports (20, 116) instead of
     * (3100, 8). The two classes share no code, so editing one layout leaves the other as it was.
     */
    public static class FCComboFloatEffectsMobBC implements IEntProtocol {
        public static final Uint32 MAIN_CMD = MainCmd.FC_MAIN;
        public static final Uint32 SUB_CMD = SubCmd.SUB_COMBO_FLOAT_EFFECTS_BC;
        public Uint32 TOP_CH = new Uint32(0);
        public Uint32 SUB_CH = new Uint32(0);
        public Uint32 FROM_ID = new Uint32(0);
        public Uint32 TO_ID = new Uint32(0);
        public String FROM_NICK = "";
        public String TO_NICK = "";
        public Uint32 TYPE = new Uint32(0);
        public Uint32 NUM = new Uint32(0);
        public Uint32 EFFECT_LV = new Uint32(0);
        public Uint32 SHOW_EFFECT = new Uint32(0);
        public Uint32 NOW_COMBO = new Uint32(0);
        public Uint32 NEXT_COMBO = new Uint32(0);
        public Map<String, String> EXTEND = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        /**
         * Writes four ids first, then the two nicknames, then six counters, then the map. decode
         * below must read in exactly this order for the fields to round-trip.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.TOP_CH);
            writer.writeUint32(this.SUB_CH);
            writer.writeUint32(this.FROM_ID);
            writer.writeUint32(this.TO_ID);
            writer.writeString(this.FROM_NICK);
            writer.writeString(this.TO_NICK);
            writer.writeUint32(this.TYPE);
            writer.writeUint32(this.NUM);
            writer.writeUint32(this.EFFECT_LV);
            writer.writeUint32(this.SHOW_EFFECT);
            writer.writeUint32(this.NOW_COMBO);
            writer.writeUint32(this.NEXT_COMBO);
            ProtoMapWriter.writeStringMap(writer, this.EXTEND);
            packet.setBytes(writer.toBytes());
        }

        /**
         * Mirrors encode step by step. A field added to one method has to be added at the same
         * position in the other, or every later field is read from the wrong place.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBytes());
            this.TOP_CH = reader.readUint32();
            this.SUB_CH = reader.readUint32();
            this.FROM_ID = reader.readUint32();
            this.TO_ID = reader.readUint32();
            this.FROM_NICK = reader.readString();
            this.TO_NICK = reader.readString();
            this.TYPE = reader.readUint32();
            this.NUM = reader.readUint32();
            this.EFFECT_LV = reader.readUint32();
            this.SHOW_EFFECT = reader.readUint32();
            this.NOW_COMBO = reader.readUint32();
            this.NEXT_COMBO = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.EXTEND);
        }

        @Override
        public String toString() {
            return "FCComboFloatEffectsMobBC{topCh=" + this.TOP_CH + ", subCh=" + this.SUB_CH + ", fromId=" + this.FROM_ID + ", toId=" + this.TO_ID + ", fromNick='" + this.FROM_NICK + '\'' + ", toNick='" + this.TO_NICK + '\'' + ", type=" + this.TYPE + ", num=" + this.NUM + ", effectLv=" + this.EFFECT_LV + ", showEffect=" + this.SHOW_EFFECT + ", nowCombo=" + this.NOW_COMBO + ", nextCombo=" + this.NEXT_COMBO + ", extend=" + this.EXTEND + '}';
        }
    }

    /**
     * Notice received on (8816, 65), the only class here that uses TEAM_PK_MAIN. encode writes
     * nothing, and decode reads six 32-bit numbers followed by one string map.
     */
    public static class PTeamPkFreeGiftNotice implements IEntProtocol {
        public static final Uint32 MAIN_CMD = MainCmd.TEAM_PK_MAIN;
        public static final Uint32 SUB_CMD = SubCmd.SUB_TEAM_PK_FREE_GIFT_NOTICE;
        public Uint32 UID = new Uint32(0);
        public Uint32 TOP_CID = new Uint32(0);
        public Uint32 SUB_CID = new Uint32(0);
        public Uint32 GIFT_ID = new Uint32(0);
        public Uint32 GIFT_NUM = new Uint32(0);
        public Uint32 IS_FIRST = new Uint32(0);
        public Map<String, String> EXT_DATA = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        public void encode(ProtoPacket packet) {
        }

        @Override
        public String toString() {
            return "PTeamPkFreeGiftNotice{uid=" + this.UID + ", topcid=" + this.TOP_CID + ", subcid=" + this.SUB_CID + ", giftId=" + this.GIFT_ID + ", giftNum=" + this.GIFT_NUM + ", isFirst=" + this.IS_FIRST + ", extData=" + this.EXT_DATA + '}';
        }

        /**
         * EXT_DATA keeps the map instance it was created with and is filled in place. Each numeric
         * field gets a fresh Uint32 read from the packet in declaration order.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBytes());
            this.UID = reader.readUint32();
            this.TOP_CID = reader.readUint32();
            this.SUB_CID = reader.readUint32();
            this.GIFT_ID = reader.readUint32();
            this.GIFT_NUM = reader.readUint32();
            this.IS_FIRST = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.EXT_DATA);
        }
    }

    /**
     * Response on (8815, 6), the partner of GiftInfoReq on (8815, 5). decode reads COUNT and
     * TOTAL, then a string map, and encode writes nothing.
     */
    public static class GiftInfoRsp implements IEntProtocol {
        public static final Uint32 MAIN_CMD = MainCmd.GIFT_STATUS_MAIN;
        public static final Uint32 SUB_CMD = SubCmd.SUB_GIFT_INFO_RSP;
        public Uint32 COUNT = new Uint32(0);
        public Uint32 TOTAL = new Uint32(0);
        public Map<String, String> EXTEND = new HashMap<>();

        public void encode(ProtoPacket packet) {
        }

        /**
         * Fields are read in the order COUNT, TOTAL, map, which is the only order the payload
         * supports. A shorter payload leaves the behaviour to ProtoReader.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBytes());
            this.COUNT = reader.readUint32();
            this.TOTAL = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.EXTEND);
        }

        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }
    }

    /**
     * Request on (8815, 5) carrying a 32-bit FLAG and a string map. decode is empty, so the class
     * is only written here.
     */
    public static class GiftInfoReq implements IEntProtocol {
        public static final Uint32 MAIN_CMD = MainCmd.GIFT_STATUS_MAIN;
        public static final Uint32 SUB_CMD = SubCmd.SUB_GIFT_INFO_REQ;
        public Uint32 FLAG = new Uint32(0);
        public Map<String, String> EXTEND = new HashMap<>();

        /**
         * For example, with FLAG set to 1 and EXTEND empty, the payload is the 32-bit value 1
         * followed by an empty map in ProtoMapWriter's format.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.FLAG);
            ProtoMapWriter.writeStringMap(writer, this.EXTEND);
            packet.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket packet) {
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }
    }

    /**
     * Broadcast on (3100, 19) whose payload is a list of FreePropsBroadcastSingle entries. Each
     * entry writes and reads its own fields through the Marshallable methods.
     */
    public static class FreePropsBroadcastMerge implements IEntProtocol {
        public static final Uint32 MAIN_CMD = MainCmd.GIFT_MAIN;
        public static final Uint32 SUB_CMD = SubCmd.SUB_FREE_PROPS_BROADCAST;
        public List<FreePropsBroadcastSingle> BROADCAST_ARRAY = new ArrayList<>();

        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            // The list is written through ProtoMapWriter's list helper with nothing after it.
            // decode names FreePropsBroadcastSingle as the element class, so every element stored
            // here has to be of that type for decode to rebuild it.
            ProtoMapWriter.writeMarshallableList(writer, this.BROADCAST_ARRAY);
            packet.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket packet) {
            // Every element is built as FreePropsBroadcastSingle and read with its unmarshall.
            // The list is the whole payload, so nothing is read after it.
            ProtoMapReader.readMarshallableList(new ProtoReader(packet.getBytes()), this.BROADCAST_ARRAY, FreePropsBroadcastSingle.class);
        }

        @Override
        public String toString() {
            return "FreePropsBroadcastMerge{broadcastArray=" + this.BROADCAST_ARRAY + '}';
        }
    }

    /**
     * One element of FreePropsBroadcastMerge's list. It implements Marshallable rather than
     * IEntProtocol, so it has no command ids and is written and read only inside a parent
     * message's writer and reader.
     */
    public static class FreePropsBroadcastSingle implements Marshallable {
        public Uint32 TYPE = new Uint32(0);
        public Uint32 NUM = new Uint32(0);
        public Uint32 FROM_ID = new Uint32(0);
        public Uint32 TO_ID = new Uint32(0);
        public String FROM_NAME = "";
        public String TO_NAME = "";
        public Map<String, String> EXTEND = new HashMap<>();

        /**
         * Writes into the parent's writer and creates no bytes of its own, so the next element
         * begins right after this element's map.
         */
        public void marshall(ProtoWriter writer) {
            writer.writeUint32(this.TYPE);
            writer.writeUint32(this.NUM);
            writer.writeUint32(this.FROM_ID);
            writer.writeUint32(this.TO_ID);
            writer.writeString(this.FROM_NAME);
            writer.writeString(this.TO_NAME);
            ProtoMapWriter.writeStringMap(writer, this.EXTEND);
        }

        /**
         * Must read exactly what marshall wrote, in the same order. One extra or missing read
         * shifts every element that follows in the list.
         */
        public void unmarshall(ProtoReader reader) {
            this.TYPE = reader.readUint32();
            this.NUM = reader.readUint32();
            this.FROM_ID = reader.readUint32();
            this.TO_ID = reader.readUint32();
            this.FROM_NAME = reader.readString();
            this.TO_NAME = reader.readString();
            ProtoMapReader.readStringMap(reader, this.EXTEND);
        }

        @Override
        public String toString() {
            return "FreePropsBroadcastSingle{type=" + this.TYPE + ", num=" + this.NUM + ", fromId=" + this.FROM_ID + ", toId=" + this.TO_ID + ", fromName='" + this.FROM_NAME + '\'' + ", toName='" + this.TO_NAME + '\'' + ", extend=" + this.EXTEND + '}';
        }
    }

    /**
     * Response on (3100, 18) to PSendFreeGiftReq on (3100, 17). decode reads five 32-bit numbers,
     * two names and four string maps, and encode writes nothing.
     */
    public static class PSendFreeGiftRsp implements IEntProtocol {
        public static final Uint32 MAIN_CMD = MainCmd.GIFT_MAIN;
        public static final Uint32 SUB_CMD = SubCmd.SUB_SEND_FREE_GIFT_RSP;
        /**
         * Numbered constants covering 0 to 12 and 100. This class never compares RESULT or TYPE
         * with them, and only TYPE_0 gets a second name, RESULT_SUCCESS.
         */
        public static final Uint32 TYPE_0 = new Uint32(0);
        public static final Uint32 TYPE_1 = new Uint32(1);
        public static final Uint32 TYPE_2 = new Uint32(2);
        public static final Uint32 TYPE_3 = new Uint32(3);
        public static final Uint32 TYPE_4 = new Uint32(4);
        public static final Uint32 TYPE_5 = new Uint32(5);
        public static final Uint32 TYPE_6 = new Uint32(6);
        public static final Uint32 TYPE_7 = new Uint32(7);
        public static final Uint32 TYPE_8 = new Uint32(8);
        public static final Uint32 TYPE_9 = new Uint32(9);
        public static final Uint32 TYPE_10 = new Uint32(10);
        public static final Uint32 TYPE_11 = new Uint32(11);
        public static final Uint32 TYPE_12 = new Uint32(12);
        public static final Uint32 TYPE_100 = new Uint32(100);
        /**
         * The same object as TYPE_0, so it holds 0. A decoded RESULT of 0 is the value this name
         * stands for.
         */
        public static final Uint32 RESULT_SUCCESS = TYPE_0;
        public Uint32 RESULT = new Uint32(0);
        public Uint32 TYPE = new Uint32(0);
        public Uint32 NUM = new Uint32(0);
        public Uint32 FROM_ID = new Uint32(0);
        public Uint32 TO_ID = new Uint32(0);
        public String FROM_NAME = "";
        public String TO_NAME = "";
        /**
         * These four maps are LinkedHashMap, so iterating them, toString included, follows the
         * order in which decode inserted the entries. This differs from the HashMap fields
         * elsewhere in this file.
         */
        public Map<String, String> EXTEND = new LinkedHashMap<>();
        public Map<String, String> PROPS_INFO_ARRAY = new LinkedHashMap<>();
        public Map<String, String> TOGET_INFO_ARRAY = new LinkedHashMap<>();
        public Map<String, String> EXTEND_INFO = new LinkedHashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        public void encode(ProtoPacket packet) {
        }

        /**
         * The four maps follow TO_NAME in a fixed sequence, and each readStringMap starts where
         * the previous one stopped. The map fields cannot be read in another order without mixing
         * up their contents.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBytes());
            this.RESULT = reader.readUint32();
            this.TYPE = reader.readUint32();
            this.NUM = reader.readUint32();
            this.FROM_ID = reader.readUint32();
            this.TO_ID = reader.readUint32();
            this.FROM_NAME = reader.readString();
            this.TO_NAME = reader.readString();
            ProtoMapReader.readStringMap(reader, this.EXTEND);
            ProtoMapReader.readStringMap(reader, this.PROPS_INFO_ARRAY);
            ProtoMapReader.readStringMap(reader, this.TOGET_INFO_ARRAY);
            ProtoMapReader.readStringMap(reader, this.EXTEND_INFO);
        }

        @Override
        public String toString() {
            return "PSendFreeGiftRsp{result=" + this.RESULT + ", type=" + this.TYPE + ", num=" + this.NUM + ", fromId=" + this.FROM_ID + ", toId=" + this.TO_ID + ", fromName='" + this.FROM_NAME + '\'' + ", toName='" + this.TO_NAME + '\'' + ", extend=" + this.EXTEND + ", propsInfoArray=" + this.PROPS_INFO_ARRAY + ", togetInfoArray=" + this.TOGET_INFO_ARRAY + ", extendInfo=" + this.EXTEND_INFO + '}';
        }
    }

    /**
     * Request on (3100, 17). Its layout matches PSendGiftReq field for field, and decode is empty,
     * so it is only written here.
     */
    public static class PSendFreeGiftReq implements IEntProtocol {
        public static final Uint32 MAIN_CMD = MainCmd.GIFT_MAIN;
        public static final Uint32 SUB_CMD = SubCmd.SUB_SEND_FREE_GIFT_REQ;
        public Uint32 TYPE = new Uint32(0);
        public Uint32 NUM = new Uint32(0);
        public Uint32 FROM_ID = new Uint32(0);
        public Uint32 TO_ID = new Uint32(0);
        public Uint32 CHANNEL_ID = new Uint32(0);
        public String FROM_NAME = "";
        public String TO_NAME = "";
        public Map<String, String> EXTEND = new HashMap<>();
        public Map<String, String> EXTEND_INFO = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        /**
         * CHANNEL_ID is written between the ids and the names. The response class begins with
         * RESULT and has no CHANNEL_ID, so request and response layouts cannot be read with each
         * other's code.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.TYPE);
            writer.writeUint32(this.NUM);
            writer.writeUint32(this.FROM_ID);
            writer.writeUint32(this.TO_ID);
            writer.writeUint32(this.CHANNEL_ID);
            writer.writeString(this.FROM_NAME);
            writer.writeString(this.TO_NAME);
            ProtoMapWriter.writeStringMap(writer, this.EXTEND);
            ProtoMapWriter.writeStringMap(writer, this.EXTEND_INFO);
            packet.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket packet) {
        }

        @Override
        public String toString() {
            return "PSendFreeGiftReq{type=" + this.TYPE + ", num=" + this.NUM + ", fromId=" + this.FROM_ID + ", toId=" + this.TO_ID + ", channelId=" + this.CHANNEL_ID + ", fromName='" + this.FROM_NAME + '\'' + ", toName='" + this.TO_NAME + '\'' + ", extend=" + this.EXTEND + ", extendInfo=" + this.EXTEND_INFO + '}';
        }
    }

    /**
     * Response on (3100, 16) to MobFreePropsReq on (3100, 15). Unlike most responses here, it
     * implements encode as well as decode, with the same field order in both.
     */
    public static class MobFreePropsRsp implements IEntProtocol {
        public static final Uint32 MAIN_CMD = MainCmd.GIFT_MAIN;
        public static final Uint32 SUB_CMD = SubCmd.SUB_FREE_PROPS_RSP;
        public Uint32 FLAG = new Uint32(0);
        public Map<String, String> PROPS_INFO_ARRAY = new LinkedHashMap<>();
        public Map<String, String> TOGET_PROPS_INFO_ARRAY = new LinkedHashMap<>();
        public Map<String, String> COUNT_DOWN_ARRAY = new LinkedHashMap<>();
        public Map<String, String> EXT_DATA = new LinkedHashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        /**
         * Writes FLAG and then four maps in the order decode reads them. Each map's entries go out
         * in its LinkedHashMap insertion order.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.FLAG);
            ProtoMapWriter.writeStringMap(writer, this.PROPS_INFO_ARRAY);
            ProtoMapWriter.writeStringMap(writer, this.TOGET_PROPS_INFO_ARRAY);
            ProtoMapWriter.writeStringMap(writer, this.COUNT_DOWN_ARRAY);
            ProtoMapWriter.writeStringMap(writer, this.EXT_DATA);
            packet.setBytes(writer.toBytes());
        }

        /**
         * FLAG is replaced by a new Uint32, while the four maps are filled in place in the same
         * order encode used.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBytes());
            this.FLAG = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.PROPS_INFO_ARRAY);
            ProtoMapReader.readStringMap(reader, this.TOGET_PROPS_INFO_ARRAY);
            ProtoMapReader.readStringMap(reader, this.COUNT_DOWN_ARRAY);
            ProtoMapReader.readStringMap(reader, this.EXT_DATA);
        }

        @Override
        public String toString() {
            return "MobFreePropsRsp{flag=" + this.FLAG + ", propsInfoArray=" + this.PROPS_INFO_ARRAY + ", togetPropsInfoArray=" + this.TOGET_PROPS_INFO_ARRAY + ",countDownArray=" + this.COUNT_DOWN_ARRAY + ",extData=" + this.EXT_DATA + '}';
        }
    }

    /**
     * Request on (3100, 15) with a 32-bit FLAG and one string map. encode and decode use the same
     * order, so decode reads back what encode writes.
     */
    public static class MobFreePropsReq implements IEntProtocol {
        public static final Uint32 MAIN_CMD = MainCmd.GIFT_MAIN;
        public static final Uint32 SUB_CMD = SubCmd.SUB_FREE_PROPS_REQ;
        public Uint32 FLAG = new Uint32(0);
        public Map<String, String> EXT_DATA = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        /**
         * For example, with FLAG at 0 and an empty EXT_DATA, the payload is the 32-bit value 0
         * followed by an empty map. A freshly created request therefore still encodes a complete
         * payload.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.FLAG);
            ProtoMapWriter.writeStringMap(writer, this.EXT_DATA);
            packet.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBytes());
            this.FLAG = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.EXT_DATA);
        }

        @Override
        public String toString() {
            return "MobFreePropsReq{flag=" + this.FLAG + ", extData=" + this.EXT_DATA + '}';
        }
    }

    /**
     * Response on (3100, 14) to GiftUnionEffectsMobReq on (3100, 13). It carries RESULT, UNION_ID
     * and two user ids, then a map, and both directions are implemented in the same order.
     */
    public static class GiftUnionEffectsMobResp implements IEntProtocol {
        public static final Uint32 MAIN_CMD = MainCmd.GIFT_MAIN;
        public static final Uint32 SUB_CMD = SubCmd.SUB_GIFT_UNION_EFFECTS_RSP;
        public Uint32 RESULT = new Uint32(0);
        public Uint32 UNION_ID = new Uint32(0);
        public Uint32 FROM_ID = new Uint32(0);
        public Uint32 TO_ID = new Uint32(0);
        public Map<String, String> EXTEND = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.RESULT);
            writer.writeUint32(this.UNION_ID);
            writer.writeUint32(this.FROM_ID);
            writer.writeUint32(this.TO_ID);
            ProtoMapWriter.writeStringMap(writer, this.EXTEND);
            packet.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBytes());
            this.RESULT = reader.readUint32();
            this.UNION_ID = reader.readUint32();
            this.FROM_ID = reader.readUint32();
            this.TO_ID = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.EXTEND);
        }

        @Override
        public String toString() {
            return "GiftUnionEffectsMobResp{result=" + this.RESULT + ", unionId=" + this.UNION_ID + ", fromId=" + this.FROM_ID + ", toId=" + this.TO_ID + ", extend=" + this.EXTEND + '}';
        }
    }

    /**
     * Request on (3100, 13). Field for field, it has the same layout as GiftUnionEffectMobBC, with
     * UID in the third position where that class has FROM_ID.
     */
    public static class GiftUnionEffectsMobReq implements IEntProtocol {
        public static final Uint32 MAIN_CMD = MainCmd.GIFT_MAIN;
        public static final Uint32 SUB_CMD = SubCmd.SUB_GIFT_UNION_EFFECTS_REQ;
        public Uint32 TOP_CH = new Uint32(0);
        public Uint32 SUB_CH = new Uint32(0);
        public Uint32 UID = new Uint32(0);
        public Uint32 TO_ID = new Uint32(0);
        public Uint32 UNION_ID = new Uint32(0);
        public String FROM_NICK = "";
        public String TO_NICK = "";
        public Map<String, String> EXTEND = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        /**
         * Writes the two channel numbers, three ids, two nicknames and then the map. Both nickname
         * fields start as empty strings, so a request with unset names still writes two string
         * entries.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.TOP_CH);
            writer.writeUint32(this.SUB_CH);
            writer.writeUint32(this.UID);
            writer.writeUint32(this.TO_ID);
            writer.writeUint32(this.UNION_ID);
            writer.writeString(this.FROM_NICK);
            writer.writeString(this.TO_NICK);
            ProtoMapWriter.writeStringMap(writer, this.EXTEND);
            packet.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBytes());
            this.TOP_CH = reader.readUint32();
            this.SUB_CH = reader.readUint32();
            this.UID = reader.readUint32();
            this.TO_ID = reader.readUint32();
            this.UNION_ID = reader.readUint32();
            this.FROM_NICK = reader.readString();
            this.TO_NICK = reader.readString();
            ProtoMapReader.readStringMap(reader, this.EXTEND);
        }

        @Override
        public String toString() {
            return "GiftUnionEffectsMobReq{topCh=" + this.TOP_CH + ", subCh=" + this.SUB_CH + ", uid=" + this.UID + ", toId=" + this.TO_ID + ", unionId=" + this.UNION_ID + ", fromNick='" + this.FROM_NICK + '\'' + ", toNick='" + this.TO_NICK + '\'' + ", extend=" + this.EXTEND + '}';
        }
    }

    /**
     * Response on (3100, 12) to UnionEffectsStatusMobReq on (3100, 11). It is the only class here
     * that carries a list of Uint32 and a two-level Uint32 map, each with its own helper in
     * ProtoMapWriter and ProtoMapReader.
     */
    public static class UnionEffectsStatusMobRsp implements IEntProtocol {
        public static final Uint32 MAIN_CMD = MainCmd.GIFT_MAIN;
        public static final Uint32 SUB_CMD = SubCmd.SUB_UNION_EFFECTS_STATUS_RSP;
        public Uint32 RESULT = new Uint32(0);
        public Uint32 UID = new Uint32(0);
        public List<Uint32> CURRENT_UNION_IDS = new ArrayList<>();
        /**
         * Each outer key maps to an inner map from Uint32 to Uint32. For example, outer key 3
         * holding the inner pair 1 to 2 is one outer entry with a one-entry inner map. decode
         * fills this outer map in place.
         */
        public Map<Uint32, Map<Uint32, Uint32>> UNION_STATUS = new HashMap<>();
        public Map<String, String> EXTEND = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.RESULT);
            writer.writeUint32(this.UID);
            // The list is written before the nested map, and decode reads them in the same order.
            // The two must stay in this sequence because each helper starts reading where the
            // previous one ended.
            ProtoMapWriter.writeUint32List(writer, this.CURRENT_UNION_IDS);
            ProtoMapWriter.writeUint32NestedMap(writer, this.UNION_STATUS);
            ProtoMapWriter.writeStringMap(writer, this.EXTEND);
            packet.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBytes());
            this.RESULT = reader.readUint32();
            this.UID = reader.readUint32();
            ProtoMapReader.readUint32List(reader, this.CURRENT_UNION_IDS);
            ProtoMapReader.readUint32NestedMap(reader, this.UNION_STATUS);
            ProtoMapReader.readStringMap(reader, this.EXTEND);
        }

        @Override
        public String toString() {
            return "UnionEffectsStatusMobRsp{result=" + this.RESULT + ", uid=" + this.UID + ", currentUnionIds=" + this.CURRENT_UNION_IDS + ", unionStatus=" + this.UNION_STATUS + ", extend=" + this.EXTEND + '}';
        }
    }

    /**
     * Request on (3100, 11) carrying one 32-bit UID and a string map, with encode and decode
     * mirroring each other.
     */
    public static class UnionEffectsStatusMobReq implements IEntProtocol {
        public static final Uint32 MAIN_CMD = MainCmd.GIFT_MAIN;
        public static final Uint32 SUB_CMD = SubCmd.SUB_UNION_EFFECTS_STATUS_REQ;
        public Uint32 UID = new Uint32(0);
        public Map<String, String> EXTEND = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.UID);
            ProtoMapWriter.writeStringMap(writer, this.EXTEND);
            packet.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBytes());
            this.UID = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.EXTEND);
        }

        @Override
        public String toString() {
            return "UnionEffectsStatusMobReq{uid=" + this.UID + ", extend=" + this.EXTEND + '}';
        }
    }

    /**
     * Broadcast on (3100, 10). Its layout matches GiftUnionEffectsMobReq, so a change to the field
     * order here leaves that request class unchanged.
     */
    public static class GiftUnionEffectMobBC implements IEntProtocol {
        public static final Uint32 MAIN_CMD = MainCmd.GIFT_MAIN;
        public static final Uint32 SUB_CMD = SubCmd.SUB_GIFT_UNION_EFFECT_BC;
        public Uint32 TOP_CH = new Uint32(0);
        public Uint32 SUB_CH = new Uint32(0);
        public Uint32 FROM_ID = new Uint32(0);
        public Uint32 TO_ID = new Uint32(0);
        public Uint32 UNION_ID = new Uint32(0);
        public String FROM_NICK = "";
        public String TO_NICK = "";
        public Map<String, String> EXTEND = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.TOP_CH);
            writer.writeUint32(this.SUB_CH);
            writer.writeUint32(this.FROM_ID);
            writer.writeUint32(this.TO_ID);
            writer.writeUint32(this.UNION_ID);
            writer.writeString(this.FROM_NICK);
            writer.writeString(this.TO_NICK);
            ProtoMapWriter.writeStringMap(writer, this.EXTEND);
            packet.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBytes());
            this.TOP_CH = reader.readUint32();
            this.SUB_CH = reader.readUint32();
            this.FROM_ID = reader.readUint32();
            this.TO_ID = reader.readUint32();
            this.UNION_ID = reader.readUint32();
            this.FROM_NICK = reader.readString();
            this.TO_NICK = reader.readString();
            ProtoMapReader.readStringMap(reader, this.EXTEND);
        }

        @Override
        public String toString() {
            return "GiftUnionEffectMobBC{topCh=" + this.TOP_CH + ", subCh=" + this.SUB_CH + ", fromId=" + this.FROM_ID + ", toId=" + this.TO_ID + ", unionId=" + this.UNION_ID + ", fromNick='" + this.FROM_NICK + '\'' + ", toNick='" + this.TO_NICK + '\'' + ", extend=" + this.EXTEND + '}';
        }
    }

    /**
     * Broadcast on (3100, 9). Unlike the combo float messages, it starts with the two user ids and
     * nicknames and has one SHORT_CH in place of TOP_CH and SUB_CH, with COMBO_NUM before TYPE and
     * NUM.
     */
    public static class ComboAllChannelNotifyMobBC implements IEntProtocol {
        public static final Uint32 MAIN_CMD = MainCmd.GIFT_MAIN;
        public static final Uint32 SUB_CMD = SubCmd.SUB_COMBO_ALL_CHANNEL_NOTIFY;
        public Uint32 FROM_ID = new Uint32(0);
        public Uint32 TO_ID = new Uint32(0);
        public String FROM_NICK = "";
        public String TO_NICK = "";
        public Uint32 SHORT_CH = new Uint32(0);
        public Uint32 COMBO_NUM = new Uint32(0);
        public Uint32 TYPE = new Uint32(0);
        public Uint32 NUM = new Uint32(0);
        public Map<String, String> EXTEND = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        /**
         * Writes the ids, then the nicknames, then four counters and the map. decode below uses
         * the same sequence, and the nicknames come before SHORT_CH here, unlike the float
         * messages where the channels come first.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.FROM_ID);
            writer.writeUint32(this.TO_ID);
            writer.writeString(this.FROM_NICK);
            writer.writeString(this.TO_NICK);
            writer.writeUint32(this.SHORT_CH);
            writer.writeUint32(this.COMBO_NUM);
            writer.writeUint32(this.TYPE);
            writer.writeUint32(this.NUM);
            ProtoMapWriter.writeStringMap(writer, this.EXTEND);
            packet.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBytes());
            this.FROM_ID = reader.readUint32();
            this.TO_ID = reader.readUint32();
            this.FROM_NICK = reader.readString();
            this.TO_NICK = reader.readString();
            this.SHORT_CH = reader.readUint32();
            this.COMBO_NUM = reader.readUint32();
            this.TYPE = reader.readUint32();
            this.NUM = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.EXTEND);
        }

        @Override
        public String toString() {
            return "ComboAllChannelNotifyMobBC{fromId=" + this.FROM_ID + ", toId=" + this.TO_ID + ", fromNick='" + this.FROM_NICK + '\'' + ", toNick='" + this.TO_NICK + '\'' + ", shortCh=" + this.SHORT_CH + ", comboNum=" + this.COMBO_NUM + ", type=" + this.TYPE + ", num=" + this.NUM + ", extend=" + this.EXTEND + '}';
        }
    }

    /**
     * Broadcast on (3100, 8). FCComboFloatEffectsMobBC has the same field order under (20, 116),
     * but it is a separate class, so changes here do not reach it.
     */
    public static class ComboFloatEffectsMobBC implements IEntProtocol {
        public static final Uint32 MAIN_CMD = MainCmd.GIFT_MAIN;
        public static final Uint32 SUB_CMD = SubCmd.SUB_COMBO_FLOAT_EFFECTS;
        public Uint32 TOP_CH = new Uint32(0);
        public Uint32 SUB_CH = new Uint32(0);
        public Uint32 FROM_ID = new Uint32(0);
        public Uint32 TO_ID = new Uint32(0);
        public String FROM_NICK = "";
        public String TO_NICK = "";
        public Uint32 TYPE = new Uint32(0);
        public Uint32 NUM = new Uint32(0);
        public Uint32 EFFECT_LV = new Uint32(0);
        public Uint32 SHOW_EFFECT = new Uint32(0);
        public Uint32 NOW_COMBO = new Uint32(0);
        public Uint32 NEXT_COMBO = new Uint32(0);
        public Map<String, String> EXTEND = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.TOP_CH);
            writer.writeUint32(this.SUB_CH);
            writer.writeUint32(this.FROM_ID);
            writer.writeUint32(this.TO_ID);
            writer.writeString(this.FROM_NICK);
            writer.writeString(this.TO_NICK);
            writer.writeUint32(this.TYPE);
            writer.writeUint32(this.NUM);
            writer.writeUint32(this.EFFECT_LV);
            writer.writeUint32(this.SHOW_EFFECT);
            writer.writeUint32(this.NOW_COMBO);
            writer.writeUint32(this.NEXT_COMBO);
            ProtoMapWriter.writeStringMap(writer, this.EXTEND);
            packet.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBytes());
            this.TOP_CH = reader.readUint32();
            this.SUB_CH = reader.readUint32();
            this.FROM_ID = reader.readUint32();
            this.TO_ID = reader.readUint32();
            this.FROM_NICK = reader.readString();
            this.TO_NICK = reader.readString();
            this.TYPE = reader.readUint32();
            this.NUM = reader.readUint32();
            this.EFFECT_LV = reader.readUint32();
            this.SHOW_EFFECT = reader.readUint32();
            this.NOW_COMBO = reader.readUint32();
            this.NEXT_COMBO = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.EXTEND);
        }

        @Override
        public String toString() {
            return "ComboFloatEffectsMobBC{topCh=" + this.TOP_CH + ", subCh=" + this.SUB_CH + ", fromId=" + this.FROM_ID + ", toId=" + this.TO_ID + ", fromNick='" + this.FROM_NICK + '\'' + ", toNick='" + this.TO_NICK + '\'' + ", type=" + this.TYPE + ", num=" + this.NUM + ", effectLv=" + this.EFFECT_LV + ", showEffect=" + this.SHOW_EFFECT + ", nowCombo=" + this.NOW_COMBO + ", nextCombo=" + this.NEXT_COMBO + ", extend=" + this.EXTEND + '}';
        }
    }

    /**
     * Broadcast on (3100, 7). Unlike FreePropsBroadcastMerge, the list is followed by EXTEND_INFO,
     * so the whole list has to be read before the map can be reached.
     */
    public static class PPaidGiftBroadcastMerge implements IEntProtocol {
        public static final Uint32 MAIN_CMD = MainCmd.GIFT_MAIN;
        public static final Uint32 SUB_CMD = SubCmd.SUB_PAID_GIFT_BROADCAST;
        public List<PPaidGiftBroadcastSingle> BROADCAST_ARRAY = new ArrayList<>();
        public Map<String, String> EXTEND_INFO = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeMarshallableList(writer, this.BROADCAST_ARRAY);
            ProtoMapWriter.writeStringMap(writer, this.EXTEND_INFO);
            packet.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBytes());
            // Passing PPaidGiftBroadcastSingle tells the list reader which class to create for
            // each element. The reader is shared with the next line, so the map read starts right
            // after the last element.
            ProtoMapReader.readMarshallableList(reader, this.BROADCAST_ARRAY, PPaidGiftBroadcastSingle.class);
            ProtoMapReader.readStringMap(reader, this.EXTEND_INFO);
        }

        @Override
        public String toString() {
            return "PPaidGiftBroadcastMerge{broadcastArray=" + this.BROADCAST_ARRAY + ", extendInfo=" + this.EXTEND_INFO + '}';
        }
    }

    /**
     * One paid-gift element, with the same field order as FreePropsBroadcastSingle. marshall
     * and unmarshall must stay in step, because the next element starts where this one ends.
     */
    public static class PPaidGiftBroadcastSingle implements Marshallable {
        public Uint32 TYPE = new Uint32(0);
        public Uint32 NUM = new Uint32(0);
        public Uint32 FROM_ID = new Uint32(0);
        public Uint32 TO_ID = new Uint32(0);
        public String FROM_NAME = "";
        public String TO_NAME = "";
        public Map<String, String> EXTEND = new HashMap<>();

        public void marshall(ProtoWriter writer) {
            writer.writeUint32(this.TYPE);
            writer.writeUint32(this.NUM);
            writer.writeUint32(this.FROM_ID);
            writer.writeUint32(this.TO_ID);
            writer.writeString(this.FROM_NAME);
            writer.writeString(this.TO_NAME);
            ProtoMapWriter.writeStringMap(writer, this.EXTEND);
        }

        public void unmarshall(ProtoReader reader) {
            this.TYPE = reader.readUint32();
            this.NUM = reader.readUint32();
            this.FROM_ID = reader.readUint32();
            this.TO_ID = reader.readUint32();
            this.FROM_NAME = reader.readString();
            this.TO_NAME = reader.readString();
            ProtoMapReader.readStringMap(reader, this.EXTEND);
        }

        @Override
        public String toString() {
            return "PPaidGiftBroadcastSingle{type=" + this.TYPE + ", num=" + this.NUM + ", fromId=" + this.FROM_ID + ", toId=" + this.TO_ID + ", fromName='" + this.FROM_NAME + '\'' + ", toName='" + this.TO_NAME + '\'' + ", extend=" + this.EXTEND + '}';
        }
    }

    /**
     * Response on (3100, 6) to PMoneyConfirmReq on (3100, 5). Both encode and decode are
     * implemented, in the same field order.
     */
    public static class PMoneyConfirmRsp implements IEntProtocol {
        public static final Uint32 MAIN_CMD = MainCmd.GIFT_MAIN;
        public static final Uint32 SUB_CMD = SubCmd.SUB_MONEY_CONFIRM_RSP;
        /**
         * Names for the values 1, 2 and 3. The class never checks USER_CHOICE against them, and no
         * name is given to 0, the value a new instance sends when USER_CHOICE is left unset.
         */
        public static final Uint32 RESULT_CONFIRM = new Uint32(1);
        public static final Uint32 RESULT_CONFIRM_DEDUCT = new Uint32(2);
        public static final Uint32 RESULT_CANCEL = new Uint32(3);
        public Uint32 UID = new Uint32(0);
        public Uint32 USER_CHOICE = new Uint32(0);
        public String ORDER_ID = "";
        public String SRC_IP = "";
        /**
         * Starts as an empty array rather than null. encode has bytes to write, and toString can
         * read the length before any decode replaces it with the array read from the packet.
         */
        byte[] APP_DATA = new byte[0];
        public Map<String, String> EXTEND_INFO = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.UID);
            writer.writeUint32(this.USER_CHOICE);
            writer.writeString(this.ORDER_ID);
            writer.writeString(this.SRC_IP);
            // The raw bytes sit between the two strings and the map. decode reads them back with
            // readBytes at the same position.
            writer.writeBytes(this.APP_DATA);
            ProtoMapWriter.writeStringMap(writer, this.EXTEND_INFO);
            packet.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBytes());
            this.UID = reader.readUint32();
            this.USER_CHOICE = reader.readUint32();
            this.ORDER_ID = reader.readString();
            this.SRC_IP = reader.readString();
            this.APP_DATA = reader.readBytes();
            ProtoMapReader.readStringMap(reader, this.EXTEND_INFO);
        }

        @Override
        public String toString() {
            // Prints only the byte count of APP_DATA, not its contents. For example, a 16-byte
            // array appears as appData.length='16'.
            return "PMoneyConfirmRsp{uid=" + this.UID + ", userChoice=" + this.USER_CHOICE + ", orderId='" + this.ORDER_ID + '\'' + ", srcIp='" + this.SRC_IP + '\'' + ", appData.length='" + this.APP_DATA.length + '\'' + ", extendInfo=" + this.EXTEND_INFO + '}';
        }
    }

    /**
     * Request on (3100, 5). Its layout starts with the ORDER_ID string, while the response starts
     * with the 32-bit UID, so the two layouts are separate.
     */
    public static class PMoneyConfirmReq implements IEntProtocol {
        /**
         * String keys kept with this class. encode and decode never read them and pass EXTEND
         * through as a whole map.
         */
        public static final String Y_PRICE_KEY = "Y_Price";
        public static final String HZ_PRICE_KEY = "HZ_Price";
        public static final String GIFT_NUM_KEY = "gift_num";
        public static final String GIFT_TYPE_KEY = "gift_type";
        public static final Uint32 MAIN_CMD = MainCmd.GIFT_MAIN;
        public static final Uint32 SUB_CMD = SubCmd.SUB_MONEY_CONFIRM_REQ;
        public String ORDER_ID = "";
        public Uint32 UID = new Uint32(0);
        public Uint32 MONEY_TYPE = new Uint32(0);
        public Uint32 MONEY = new Uint32(0);
        public String NOTIFY_TEXT = "";
        public String CONFIRM_URL = "";
        public byte[] APP_DATA = new byte[0];
        public Map<String, String> EXTEND = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        /**
         * Writes ORDER_ID first, then three 32-bit numbers, two strings, the raw bytes and the
         * map. decode below reads in the same order.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(this.ORDER_ID);
            writer.writeUint32(this.UID);
            writer.writeUint32(this.MONEY_TYPE);
            writer.writeUint32(this.MONEY);
            writer.writeString(this.NOTIFY_TEXT);
            writer.writeString(this.CONFIRM_URL);
            writer.writeBytes(this.APP_DATA);
            ProtoMapWriter.writeStringMap(writer, this.EXTEND);
            packet.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBytes());
            this.ORDER_ID = reader.readString();
            this.UID = reader.readUint32();
            this.MONEY_TYPE = reader.readUint32();
            this.MONEY = reader.readUint32();
            this.NOTIFY_TEXT = reader.readString();
            this.CONFIRM_URL = reader.readString();
            this.APP_DATA = reader.readBytes();
            ProtoMapReader.readStringMap(reader, this.EXTEND);
        }

        @Override
        public String toString() {
            return "PMoneyConfirmReq{orderId='" + this.ORDER_ID + '\'' + ", uid=" + this.UID + ", moneyType=" + this.MONEY_TYPE + ", money=" + this.MONEY + ", notifyText='" + this.NOTIFY_TEXT + '\'' + ", confirmUrl='" + this.CONFIRM_URL + '\'' + ", appData.length='" + this.APP_DATA.length + '\'' + ", extendInfo=" + this.EXTEND + '}';
        }
    }

    /**
     * Response on (3100, 4) to PSendGiftReq on (3100, 3). encode writes nothing, so this class is
     * only decoded here.
     */
    public static class PSendGiftRsp implements IEntProtocol {
        public static final Uint32 MAIN_CMD = MainCmd.GIFT_MAIN;
        public static final Uint32 SUB_CMD = SubCmd.SUB_SEND_GIFT_RSP;
        /**
         * These are Uint16 values so they have the same type as the 16-bit RESULT field, unlike
         * the Uint32 constants of PSendFreeGiftRsp.
         */
        public static final Uint16 RESULT_0 = new Uint16(0);
        public static final Uint16 RESULT_1 = new Uint16(1);
        public static final Uint16 RESULT_2 = new Uint16(2);
        public static final Uint16 RESULT_3 = new Uint16(3);
        public static final Uint16 RESULT_4 = new Uint16(4);
        public static final Uint16 RESULT_5 = new Uint16(5);
        public static final Uint16 RESULT_6 = new Uint16(6);
        public static final Uint16 RESULT_7 = new Uint16(7);
        public static final Uint16 RESULT_8 = new Uint16(8);
        public static final Uint16 RESULT_9 = new Uint16(9);
        public static final Uint16 RESULT_10 = new Uint16(10);
        public static final Uint16 RESULT_11 = new Uint16(11);
        public static final Uint16 RESULT_12 = new Uint16(12);
        public static final Uint16 RESULT_13 = new Uint16(13);
        public static final Uint16 RESULT_14 = new Uint16(14);
        public static final Uint16 RESULT_103118 = new Uint16(103118);
        /** The system error: the pay system's own code (103118, 103173, 103023 ...) comes in EXTEND_INFO "2". */
        public static final Uint16 RESULT_EXTEND_CODE = RESULT_12;
        /**
         * The only 16-bit instance field in this file. decode reads it with readUint16, and
         * reading it as 32 bits would consume the start of TYPE and misalign every later field.
         */
        public Uint16 RESULT = new Uint16(0);
        public Uint32 TYPE = new Uint32(0);
        public Uint32 NUM = new Uint32(0);
        public Uint32 FROM_ID = new Uint32(0);
        public Uint32 TO_ID = new Uint32(0);
        public Uint32 TO_YY_ID = new Uint32(0);
        public String TO_NAME = "";
        public Uint32 QIN_MI_DU_ADD = new Uint32(0);
        public Map<String, String> EXTEND = new HashMap<>();
        public Map<String, String> EXTEND_INFO = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        public void encode(ProtoPacket packet) {
        }

        /**
         * After the 16-bit result, the reads follow five 32-bit numbers, one string, one more
         * 32-bit number and two maps. EXTEND is filled before EXTEND_INFO, and the two cannot swap
         * without exchanging their contents.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBytes());
            this.RESULT = reader.readUint16();
            this.TYPE = reader.readUint32();
            this.NUM = reader.readUint32();
            this.FROM_ID = reader.readUint32();
            this.TO_ID = reader.readUint32();
            this.TO_YY_ID = reader.readUint32();
            this.TO_NAME = reader.readString();
            this.QIN_MI_DU_ADD = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.EXTEND);
            ProtoMapReader.readStringMap(reader, this.EXTEND_INFO);
        }

        @Override
        public String toString() {
            return "PSendGiftRsp{result=" + this.RESULT + ", type=" + this.TYPE + ", num=" + this.NUM + ", fromId=" + this.FROM_ID + ", toId=" + this.TO_ID + ", toYYId=" + this.TO_YY_ID + ", toName='" + this.TO_NAME + '\'' + ", qinMiDuAdd=" + this.QIN_MI_DU_ADD + ", extend=" + this.EXTEND + ", extendInfo=" + this.EXTEND_INFO + '}';
        }
    }

    /**
     * Request on (3100, 3). decode is empty, so this class is only written here. Its layout
     * matches PSendFreeGiftReq field for field.
     */
    public static class PSendGiftReq implements IEntProtocol {
        public static final Uint32 MAIN_CMD = MainCmd.GIFT_MAIN;
        public static final Uint32 SUB_CMD = SubCmd.SUB_SEND_GIFT_REQ;
        public Uint32 TYPE = new Uint32(0);
        public Uint32 NUM = new Uint32(0);
        public Uint32 FROM_ID = new Uint32(0);
        public Uint32 TO_ID = new Uint32(0);
        public Uint32 CHANNEL_ID = new Uint32(0);
        public String FROM_NAME = "";
        public String TO_NAME = "";
        public Map<String, String> EXTEND = new HashMap<>();
        public Map<String, String> EXTEND_INFO = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        /**
         * For example, with TYPE 5, NUM 1 and every other field at its default, the payload is the
         * 32-bit values 5, 1, 0, 0, 0, then two empty strings and two maps.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.TYPE);
            writer.writeUint32(this.NUM);
            writer.writeUint32(this.FROM_ID);
            writer.writeUint32(this.TO_ID);
            writer.writeUint32(this.CHANNEL_ID);
            writer.writeString(this.FROM_NAME);
            writer.writeString(this.TO_NAME);
            ProtoMapWriter.writeStringMap(writer, this.EXTEND);
            ProtoMapWriter.writeStringMap(writer, this.EXTEND_INFO);
            packet.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket packet) {
        }

        @Override
        public String toString() {
            return "PSendGiftReq{type=" + this.TYPE + ", num=" + this.NUM + ", fromId=" + this.FROM_ID + ", toId=" + this.TO_ID + ", channelId=" + this.CHANNEL_ID + ", fromName='" + this.FROM_NAME + '\'' + ", toName='" + this.TO_NAME + '\'' + ", extend=" + this.EXTEND + ", extendInfo=" + this.EXTEND_INFO + '}';
        }
    }

    /**
     * Response on (3100, 2) to PGiftConfigReq on (3100, 1). It holds two string maps read one
     * after the other, and encode writes nothing.
     */
    public static class PGiftConfigRsp implements IEntProtocol {
        public static final Uint32 MAIN_CMD = MainCmd.GIFT_MAIN;
        public static final Uint32 SUB_CMD = SubCmd.SUB_GIFT_CONFIG_RSP;
        public Map<String, String> M_INFO = new HashMap<>();
        public Map<String, String> EXTEND_INFO = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        public void encode(ProtoPacket packet) {
        }

        /**
         * M_INFO is read first and EXTEND_INFO second, both filled in place. The reader gives no
         * marker between them, so the order here is what separates them.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBytes());
            ProtoMapReader.readStringMap(reader, this.M_INFO);
            ProtoMapReader.readStringMap(reader, this.EXTEND_INFO);
        }

        @Override
        public String toString() {
            return "PGiftConfigRsp{mInfo=" + this.M_INFO + ", extendInfo=" + this.EXTEND_INFO + '}';
        }
    }

    /**
     * Request on (3100, 1) whose payload is a single string map. decode is empty.
     */
    public static class PGiftConfigReq implements IEntProtocol {
        public static final Uint32 MAIN_CMD = MainCmd.GIFT_MAIN;
        public static final Uint32 SUB_CMD = SubCmd.SUB_GIFT_CONFIG_REQ;
        public Map<String, String> EXTEND_INFO = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return MAIN_CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        /**
         * An empty EXTEND_INFO still produces a payload, namely an empty map in ProtoMapWriter's
         * format.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeStringMap(writer, this.EXTEND_INFO);
            packet.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket packet) {
        }

        @Override
        public String toString() {
            return "PGiftConfigReq{extendInfo=" + this.EXTEND_INFO + '}';
        }
    }

    /**
     * Sub command ids. The values 1 to 19 are used with GIFT_MAIN, and in each request and
     * response pair the request takes an odd number and the response the next even one. For
     * example, 3 and 4 belong to PSendGiftReq and PSendGiftRsp, and 17 and 18 belong to
     * PSendFreeGiftReq and PSendFreeGiftRsp.
     */
    public static class SubCmd {
        public static final Uint32 SUB_GIFT_CONFIG_REQ = new Uint32(1);
        public static final Uint32 SUB_GIFT_CONFIG_RSP = new Uint32(2);
        public static final Uint32 SUB_SEND_GIFT_REQ = new Uint32(3);
        public static final Uint32 SUB_SEND_GIFT_RSP = new Uint32(4);
        public static final Uint32 SUB_MONEY_CONFIRM_REQ = new Uint32(5);
        public static final Uint32 SUB_MONEY_CONFIRM_RSP = new Uint32(6);
        public static final Uint32 SUB_PAID_GIFT_BROADCAST = new Uint32(7);
        public static final Uint32 SUB_COMBO_FLOAT_EFFECTS = new Uint32(8);
        public static final Uint32 SUB_COMBO_ALL_CHANNEL_NOTIFY = new Uint32(9);
        public static final Uint32 SUB_GIFT_UNION_EFFECT_BC = new Uint32(10);
        public static final Uint32 SUB_UNION_EFFECTS_STATUS_REQ = new Uint32(11);
        public static final Uint32 SUB_UNION_EFFECTS_STATUS_RSP = new Uint32(12);
        public static final Uint32 SUB_GIFT_UNION_EFFECTS_REQ = new Uint32(13);
        public static final Uint32 SUB_GIFT_UNION_EFFECTS_RSP = new Uint32(14);
        public static final Uint32 SUB_FREE_PROPS_REQ = new Uint32(15);
        public static final Uint32 SUB_FREE_PROPS_RSP = new Uint32(16);
        public static final Uint32 SUB_SEND_FREE_GIFT_REQ = new Uint32(17);
        public static final Uint32 SUB_SEND_FREE_GIFT_RSP = new Uint32(18);
        public static final Uint32 SUB_FREE_PROPS_BROADCAST = new Uint32(19);
        /**
         * These numbers repeat ones used above (5, 6, 7, 9, 10), but they are paired only with
         * GIFT_STATUS_MAIN, never with GIFT_MAIN. A message is therefore identified by its (main,
         * sub) pair, not by the sub command alone. For example, (3100, 5) is PMoneyConfirmReq
         * while (8815, 5) is GiftInfoReq. Moving one of these classes to another main command can
         * make two classes report the same pair.
         */
        public static final Uint32 SUB_GIFT_INFO_REQ = new Uint32(5);
        public static final Uint32 SUB_GIFT_INFO_RSP = new Uint32(6);
        /**
         * Used only with TEAM_PK_MAIN, by PTeamPkFreeGiftNotice.
         */
        public static final Uint32 SUB_TEAM_PK_FREE_GIFT_NOTICE = new Uint32(65);
        /**
         * Used only with FC_MAIN, by FCComboFloatEffectsMobBC, which gives the pair (20, 116).
         */
        public static final Uint32 SUB_COMBO_FLOAT_EFFECTS_BC = new Uint32(116);
        public static final Uint32 SUB_GIFT_EXTEND_REQ = new Uint32(7);
        public static final Uint32 SUB_GET_STATUS_RSP = new Uint32(9);
        public static final Uint32 SUB_GET_STATUS_RSP_V2 = new Uint32(10);
    }

    /**
     * Service ids returned by getServiceId. Every message class in this file uses one of these
     * four, and GIFT_MAIN, 3100, is shared by the largest group.
     */
    public static final class MainCmd {
        public static final Uint32 GIFT_MAIN = new Uint32(3100);
        public static final Uint32 GIFT_STATUS_MAIN = new Uint32(8815);
        public static final Uint32 TEAM_PK_MAIN = new Uint32(8816);
        /**
         * Used only by FCComboFloatEffectsMobBC. Its message therefore differs from
         * ComboFloatEffectsMobBC in both numbers, (20, 116) against (3100, 8), even though the
         * payloads share one layout.
         */
        public static final Uint32 FC_MAIN = new Uint32(20);
    }
}
