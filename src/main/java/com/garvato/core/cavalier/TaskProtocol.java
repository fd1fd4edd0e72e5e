/*
 * Defines the request and response messages for the medal and task services, each tied to a
 * service id from Cmd and a command id from SubCmd. Requests write their fields into a ProtoPacket
 * in a fixed order; responses read them back in the same order, or parse one JSON string taken
 * from the packet. Each message class works in only one direction, with the other method left
 * empty. registerProtocols hands all ten message classes to ProtosMapper in one call.
 */
package com.garvato.core.cavalier;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TaskProtocol {
    public static final String ANCHOR_MEDAL_WALL_KEY = "AnchorMedalWallKey";
    public static final String USER_MEDAL_WALL_KEY = "UserMedalWallKey";

    /**
     * Service ids: MEDAL_CMD carries the medal config, wall status and wall info messages, while
     * TASK_CMD carries the task count, combo finish and wall key messages.
     */
    public static final class Cmd {
        public static final Uint32 MEDAL_CMD = new Uint32(8825);
        public static final Uint32 TASK_CMD = new Uint32(170);
    }

    /**
     * Command numbers repeat, so a message is identified only by the pair with its service id: 1
     * is both MEDAL_CONFIG_REQ under MEDAL_CMD and MEDAL_WALL_KEY_REQ under TASK_CMD, and 2 is
     * both MEDAL_CONFIG_RSP and TASK_COUNT_RSP.
     */
    public static final class SubCmd {
        public static final Uint32 COMBO_TASK_FINISH_DETAIL_RSP = new Uint32(17);
        public static final Uint32 COMBO_TASK_FINISH_RSP = new Uint32(18);
        public static final Uint32 MEDAL_CONFIG_REQ = new Uint32(1);
        public static final Uint32 MEDAL_CONFIG_RSP = new Uint32(2);
        public static final Uint32 MEDAL_WALL_INFO_REQ = new Uint32(5);
        public static final Uint32 MEDAL_WALL_INFO_RSP = new Uint32(6);
        public static final Uint32 MEDAL_WALL_KEY_REQ = new Uint32(1);
        public static final Uint32 MEDAL_WALL_STATUS_REQ = new Uint32(3);
        public static final Uint32 MEDAL_WALL_STATUS_RSP = new Uint32(4);
        public static final Uint32 TASK_COUNT_RSP = new Uint32(2);
    }

    /**
     * Response whose body is one JSON string mapped onto NTCommonInfo; getServiceId and
     * getCommandId return the CMD and SUB_CMD constants, the pattern every message class in this
     * file follows.
     */
    public static class ComboTaskFinishDetailRsp implements IEntProtocol {
        public static final Uint32 CMD = Cmd.TASK_CMD;
        public static final Uint32 SUB_CMD = SubCmd.COMBO_TASK_FINISH_DETAIL_RSP;
        public NTCommonInfo info;
        public String json;

        @Override
        public Uint32 getServiceId() {
            return CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        public void encode(ProtoPacket protoPacket) {
        }

        public void decode(ProtoPacket protoPacket) {
            // json is stored before parsing starts, so the raw text stays available even when the
            // parsing below fails.
            this.json = new ProtoReader(protoPacket.getBytes()).readString();
            try {
                Gson gson = new Gson();
                this.info = gson.fromJson(this.json, NTCommonInfo.class);
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "wwd ===>originStr=" + this.json, new Object[0]);
                }
                // extendsInfo is JSON text nested inside the outer JSON, so it is parsed a second
                // time into a string map; if the outer parse gave a null info, this line throws
                // and info stays null.
                this.info.extInfo = (Map) gson.fromJson(this.info.extendsInfo, new TypeToken<Map<String, String>>() {
                }.getType());
                // Unlike ComboTaskFinishRsp, this response also keeps the raw JSON in
                // info.webString.
                this.info.webString = this.json;
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "wwd ====>" + this.info.toString(), new Object[0]);
                }
            } catch (Exception e) {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "wwd ComboTaskFinishRsp e=" + e.toString(), new Object[0]);
                }
            }
        }
    }

    /**
     * Same JSON decoding as ComboTaskFinishDetailRsp, but with no debug logging and without
     * copying the raw text into webString.
     */
    public static class ComboTaskFinishRsp implements IEntProtocol {
        public static final Uint32 CMD = Cmd.TASK_CMD;
        public static final Uint32 SUB_CMD = SubCmd.COMBO_TASK_FINISH_RSP;
        public NTCommonInfo info;
        public String json;

        @Override
        public Uint32 getServiceId() {
            return CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        public void encode(ProtoPacket protoPacket) {
        }

        public void decode(ProtoPacket protoPacket) {
            this.json = new ProtoReader(protoPacket.getBytes()).readString();
            try {
                Gson gson = new Gson();
                this.info = gson.fromJson(this.json, NTCommonInfo.class);
                this.info.extInfo = (Map) gson.fromJson(this.info.extendsInfo, new TypeToken<Map<String, String>>() {
                }.getType());
            } catch (Exception e) {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "wwd ComboTaskFinishRsp e=" + e.toString(), new Object[0]);
                }
            }
        }
    }

    public static class MedalWallInfoRsp implements IEntProtocol {
        public static final Uint32 CMD = Cmd.MEDAL_CMD;
        public static final Uint32 SUB_CMD = SubCmd.MEDAL_WALL_INFO_RSP;
        public Uint32 code;
        public Map<String, String> extras = new HashMap();
        public String key;
        public String value;

        @Override
        public Uint32 getServiceId() {
            return CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        public void encode(ProtoPacket protoPacket) {
        }

        /**
         * Fields are read in wire order: status code, key, value, then the trailing string map
         * into extras; reordering these reads shifts every later field.
         */
        public void decode(ProtoPacket protoPacket) {
            ProtoReader reader = new ProtoReader(protoPacket.getBytes());
            this.code = reader.readUint32();
            this.key = reader.readString();
            this.value = reader.readString();
            ProtoMapReader.readStringMap(reader, this.extras);
        }
    }

    public static class MedalWallInfoReq implements IEntProtocol {
        public static final Uint32 CMD = Cmd.MEDAL_CMD;
        public static final Uint32 SUB_CMD = SubCmd.MEDAL_WALL_INFO_REQ;
        public Map<String, String> params = new HashMap();
        public Uint32 wallType;

        @Override
        public Uint32 getServiceId() {
            return CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        /**
         * Writes wallType and then params, the same layout MedalWallStatusReq uses; wallType has
         * no default value.
         */
        public void encode(ProtoPacket protoPacket) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.wallType);
            ProtoMapWriter.writeStringMap(writer, this.params);
            protoPacket.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket protoPacket) {
        }
    }

    public static class MedalWallKeyReq implements IEntProtocol {
        public static final Uint32 CMD = Cmd.TASK_CMD;
        public static final Uint32 SUB_CMD = SubCmd.MEDAL_WALL_KEY_REQ;
        public String key = "";

        @Override
        public Uint32 getServiceId() {
            return CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        /**
         * The body is only the key string, empty unless set.
         */
        public void encode(ProtoPacket protoPacket) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(this.key);
            protoPacket.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket protoPacket) {
        }
    }

    public static class MedalWallStatusRsp implements IEntProtocol {
        public static final Uint32 CMD = Cmd.MEDAL_CMD;
        public static final Uint32 SUB_CMD = SubCmd.MEDAL_WALL_STATUS_RSP;
        public Uint32 code;
        public Uint32 status;
        public Map<String, String> values = new HashMap();

        @Override
        public Uint32 getServiceId() {
            return CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        public void encode(ProtoPacket protoPacket) {
        }

        /**
         * Reads code, then status, then fills values from the trailing string map.
         */
        public void decode(ProtoPacket protoPacket) {
            ProtoReader reader = new ProtoReader(protoPacket.getBytes());
            this.code = reader.readUint32();
            this.status = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.values);
        }
    }

    public static class MedalWallStatusReq implements IEntProtocol {
        public static final Uint32 CMD = Cmd.MEDAL_CMD;
        public static final Uint32 SUB_CMD = SubCmd.MEDAL_WALL_STATUS_REQ;
        public Map<String, String> params = new HashMap();
        public Uint32 wallType;

        @Override
        public Uint32 getServiceId() {
            return CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        public void encode(ProtoPacket protoPacket) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.wallType);
            ProtoMapWriter.writeStringMap(writer, this.params);
            protoPacket.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket protoPacket) {
        }
    }

    public static class MedalConfigRsp implements IEntProtocol {
        public static final Uint32 CMD = Cmd.MEDAL_CMD;
        public static final Uint32 SUB_CMD = SubCmd.MEDAL_CONFIG_RSP;
        public Uint32 code;
        public Map<Uint32, List<Uint32>> configs = new HashMap();
        public Map<String, String> values = new HashMap();

        @Override
        public Uint32 getServiceId() {
            return CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        public void encode(ProtoPacket protoPacket) {
        }

        /**
         * configs is read as a map from Uint32 to a Uint32 list before the string map, and the two
         * reads must stay in this order to line up with the packet.
         */
        public void decode(ProtoPacket protoPacket) {
            ProtoReader reader = new ProtoReader(protoPacket.getBytes());
            this.code = reader.readUint32();
            ProtoMapReader.readUint32ListMap(reader, this.configs);
            ProtoMapReader.readStringMap(reader, this.values);
        }
    }

    public static class MedalConfigReq implements IEntProtocol {
        public static final Uint32 CMD = Cmd.MEDAL_CMD;
        public static final Uint32 SUB_CMD = SubCmd.MEDAL_CONFIG_REQ;
        public Map<String, String> params = new HashMap();
        public MEDAL_TYPE type;
        public List<Uint32> types;

        @Override
        public Uint32 getServiceId() {
            return CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        /**
         * Layout is the types list, then the chosen MEDAL_TYPE as a plain int from getValue, then
         * params; type must be set, since calling getValue on null throws NullPointerException.
         */
        public void encode(ProtoPacket protoPacket) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeUint32List(writer, this.types);
            writer.writeInt(this.type.getValue());
            ProtoMapWriter.writeStringMap(writer, this.params);
            protoPacket.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket protoPacket) {
        }
    }

    /**
     * Each constant pairs the int that MedalConfigReq sends with a string key; the non-zero values
     * 1, 2, 4, 8 and 256 are distinct powers of two, and MOB_DATA_ALL uses 0.
     */
    public enum MEDAL_TYPE {
        MOB_DATA_ALL(0, ""),
        MOB_DATA_CARD(1, "mob_data_card"),
        MOB_DATA_PAGE(2, "mob_data_page"),
        MOB_MEDAL_WALL(4, "mob_medal_wall"),
        MOB_TAILLIGHT(8, "mob_taillight"),
        MOB_PERSONAL_CENTER(256, "mob_personal_center");

        public String key;
        public int value;

        private MEDAL_TYPE(int val, String skey) {
            this.value = val;
            this.key = skey;
        }

        public int getValue() {
            return this.value;
        }

        public String getKey() {
            return this.key;
        }
    }

    public static class TaskCountRsp implements IEntProtocol {
        public static final Uint32 CMD = Cmd.TASK_CMD;
        public static final Uint32 SUB_CMD = SubCmd.TASK_COUNT_RSP;
        public int count;
        public String json = "";
        public String msg = "";
        public int result;
        public long uid;

        @Override
        public Uint32 getServiceId() {
            return CMD;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_CMD;
        }

        public void encode(ProtoPacket protoPacket) {
        }

        /**
         * The body is a JSON string read with org.json opt getters, so missing keys fall back to 0
         * or an empty string: {"count":3} gives count 3, result 0, uid 0 and msg empty. Malformed
         * JSON throws in the JSONObject constructor before any field is assigned, so all fields
         * but json keep their prior values, and the error is only logged.
         */
        public void decode(ProtoPacket protoPacket) {
            this.json = new ProtoReader(protoPacket.getBytes()).readString();
            try {
                JSONObject jsonObject = new JSONObject(this.json);
                this.result = jsonObject.optInt("result");
                this.msg = jsonObject.optString("msg");
                this.uid = jsonObject.optLong("uid");
                this.count = jsonObject.optInt("count");
            } catch (Exception e) {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "wwd e=" + e.toString(), new Object[0]);
                }
            }
        }
    }

    /**
     * A new message class has to be added to this array to be registered along with the others.
     */
    public static void registerProtocols() {
        ProtosMapper.registerProtos(new Class[]{MedalConfigReq.class, MedalConfigRsp.class, MedalWallStatusReq.class, MedalWallStatusRsp.class, MedalWallInfoReq.class, MedalWallInfoRsp.class, MedalWallKeyReq.class, TaskCountRsp.class, ComboTaskFinishDetailRsp.class, ComboTaskFinishRsp.class});
    }
}
