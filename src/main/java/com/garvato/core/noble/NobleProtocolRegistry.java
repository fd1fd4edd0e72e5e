/*
 * Defines the noble feature's wire messages for the ent protocol layer. Each nested class
 * implements IEntProtocol, reports its service id and command id from the two constant holders,
 * and either encodes request fields into a ProtoPacket buffer or decodes a received buffer into
 * public fields or a bean. Messages on SERVICE_NOBLE carry a single JSON string parsed with
 * org.json. Those on SERVICE_TASK and SERVICE_INFO carry fixed fields read in a set order, then
 * maps, so each decode's read order has to match the packet layout exactly. registerProtocols
 * hands all eleven message classes to ProtosMapper in one call.
 */
package com.garvato.core.noble;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.noble.bean.NobleCommenBCBean;
import com.garvato.core.noble.bean.NobleInfoBean;
import com.garvato.core.noble.bean.NobleTypeBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NobleProtocolRegistry {

    static Gson gson = new Gson();

    /**
     * Passes every message class declared below to ProtosMapper in one array; a message class left
     * out of this array is not registered by this method.
     */
    public static void registerProtocols() {
        ProtosMapper.registerProtos(new Class<?>[]{
                NobleSimpleReq.class,
                NobleTaskProgressRes.class,
                NobleUserInfoNotice.class,
                NobleTaskProgressNotice.class,
                NobleCommonRes.class,
                NobleUidTypeNotice.class,
                NobleTypeReq.class,
                NobleTypeRes.class,
                NobleInfoReq.class,
                NobleInfoNotify.class,
                NobleCommenBCNotify.class
        });
    }


    /**
     * SERVICE_NOBLE is used only by the JSON-string messages, SERVICE_TASK only by NobleCommonRes,
     * and SERVICE_INFO by the binary type, info and broadcast messages.
     */
    public static final class NobleServiceIds {
        public static final Uint32 SERVICE_NOBLE = new Uint32(169);
        public static final Uint32 SERVICE_TASK = new Uint32(8801);
        public static final Uint32 SERVICE_INFO = new Uint32(8830);
    }


    /**
     * Grouped by the service that uses them: 100–106 with SERVICE_NOBLE, 33 with SERVICE_TASK, 1–5
     * with SERVICE_INFO, so each message class is identified by its service id together with its
     * command id.
     */
    public static final class NobleProtocolIds {
        public static final Uint32 SIMPLE_REQ = new Uint32(100);
        public static final Uint32 TASK_PROGRESS_RES = new Uint32(101);
        public static final Uint32 USER_INFO_NOTICE = new Uint32(102);
        public static final Uint32 TASK_PROGRESS_NOTICE = new Uint32(105);
        public static final Uint32 UID_TYPE_NOTICE = new Uint32(106);

        public static final Uint32 COMMON_RES = new Uint32(33);

        public static final Uint32 TYPE_REQ = new Uint32(1);
        public static final Uint32 TYPE_RES = new Uint32(2);
        public static final Uint32 INFO_REQ = new Uint32(3);
        public static final Uint32 INFO_NOTIFY = new Uint32(4);
        public static final Uint32 COMMON_BC_NOTIFY = new Uint32(5);
    }


    /**
     * Outgoing request on SERVICE_NOBLE whose whole body is the json string, which the caller sets
     * before encoding; decode leaves the object untouched.
     */
    public static class NobleSimpleReq implements IEntProtocol {

        public static final Uint32 SERVICE_ID = NobleServiceIds.SERVICE_NOBLE;
        public static final Uint32 PROTOCOL_ID = NobleProtocolIds.SIMPLE_REQ;

        public String json;

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return PROTOCOL_ID;
        }

        @Override
        public void encode(ProtoPacket packet) {
            // Writes the one string and replaces the packet's buffer with the writer's bytes.
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(json);
            packet.setBuffer(writer.getBuffer());
        }

        @Override
        public void decode(ProtoPacket packet) {

        }
    }

    /**
     * Received on SERVICE_TASK; encode writes nothing, decode reads uid, content and type in that
     * order, followed by a string map.
     */
    public static class NobleCommonRes implements IEntProtocol {
        public static final Uint32 SERVICE_ID = NobleServiceIds.SERVICE_TASK;
        public static final Uint32 PROTOCOL_ID = NobleProtocolIds.COMMON_RES;

        public Uint32 uid;
        public String content;
        public Uint32 type;
        public HashMap<String, String> extendInfo;

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return PROTOCOL_ID;
        }

        @Override
        public void encode(ProtoPacket packet) {

        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBuffer());
            this.uid = reader.readUint32();
            this.content = reader.readString();
            this.type = reader.readUint32();
            // A new map on every decode keeps entries from an earlier decode of the same object
            // from carrying over.
            this.extendInfo = new HashMap<>();
            ProtoMapReader.readStringMap(reader, this.extendInfo);
        }
    }

    /**
     * Received on SERVICE_NOBLE; the body is one JSON string whose uid, nick and level are copied
     * into fields.
     */
    public static class NobleUserInfoNotice implements IEntProtocol {
        public static final Uint32 SERVICE_ID = NobleServiceIds.SERVICE_NOBLE;
        public static final Uint32 PROTOCOL_ID = NobleProtocolIds.USER_INFO_NOTICE;
        public String json;
        public String uid;
        public String nick;
        public int level;

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return PROTOCOL_ID;
        }

        @Override
        public void encode(ProtoPacket packet) {

        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBuffer());
            // The raw string is kept in json even when parsing fails; if the JSONObject
            // constructor throws, no field below is assigned, while optString gives "" and optInt
            // gives 0 for keys that are missing.
            json = reader.readString();
            try {
                JSONObject jsonObject = new JSONObject(json);
                uid = jsonObject.optString("uid");
                nick = jsonObject.optString("nick");
                level = jsonObject.optInt("level");
            } catch (JSONException e) {
                Logger2.error("", "", new Object[0]);
            }
        }

    }

    /**
     * Received on SERVICE_NOBLE; the JSON body supplies uid and nobleType.
     */
    public static class NobleUidTypeNotice implements IEntProtocol {
        public static final Uint32 SERVICE_ID = NobleServiceIds.SERVICE_NOBLE;
        public static final Uint32 PROTOCOL_ID = NobleProtocolIds.UID_TYPE_NOTICE;
        public String json;
        public String uid;
        public int nobleType;

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return PROTOCOL_ID;
        }

        @Override
        public void encode(ProtoPacket packet) {

        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBuffer());
            json = reader.readString();
            // TextUtils.isEmpty is true for null or "", so parsing is skipped and uid stays null,
            // nobleType 0; a malformed string is caught without logging and leaves the same
            // defaults.
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    uid = jsonObject.optString("uid");
                    nobleType = jsonObject.optInt("nobleType");
                } catch (JSONException e) {
                }
            }

        }

    }

    /**
     * Received on SERVICE_NOBLE; decodes the same JSON layout as NobleTaskProgressRes into a
     * NobleTaskBean and differs only in command id and in logging the exception text.
     */
    public static class NobleTaskProgressNotice implements IEntProtocol {
        public static final Uint32 SERVICE_ID = NobleServiceIds.SERVICE_NOBLE;
        public static final Uint32 PROTOCOL_ID = NobleProtocolIds.TASK_PROGRESS_NOTICE;
        public NobleTaskBean taskBean;

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return PROTOCOL_ID;
        }

        @Override
        public void encode(ProtoPacket packet) {

        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBuffer());
            String json = reader.readString();
            // With an empty body taskBean is not created, so callers can find it null after
            // decode.
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The bean is created only after the JSONObject parses, so malformed JSON also
                    // leaves taskBean unset; with {"uid":"7","level":3} the bean gets uid "7" and
                    // level 3, the other ints 0 and dueTime "".
                    taskBean = new NobleTaskBean();
                    taskBean.uid = jsonObject.optString("uid");
                    taskBean.startFlag = jsonObject.optInt("startFlag");
                    taskBean.nobleExists = jsonObject.optInt("nobleExists");
                    taskBean.level = jsonObject.optInt("level");
                    taskBean.treasureValue = jsonObject.optInt("treasureValue");
                    taskBean.levelTreasure = jsonObject.optInt("levelTreasure");
                    taskBean.levelMaxTreasure = jsonObject.optInt("levelMaxTreasure");
                    taskBean.drawLevel = jsonObject.optInt("drawLevel");
                    taskBean.dueTime = jsonObject.optString("dueTime");
                } catch (JSONException e) {
                    // Logging takes place inside the catch, so taskBean remains whatever it was
                    // before this decode.
                    Logger2.error("NobleTaskProgressRep",
                            "qrs NobleTaskProgressRep json error! " + e.toString(), new Object[0]);
                }
            }
        }

    }

    /**
     * Received on SERVICE_NOBLE; same field mapping as NobleTaskProgressNotice under command id
     * TASK_PROGRESS_RES.
     */
    public static class NobleTaskProgressRes implements IEntProtocol {
        public static final Uint32 SERVICE_ID = NobleServiceIds.SERVICE_NOBLE;
        public static final Uint32 PROTOCOL_ID = NobleProtocolIds.TASK_PROGRESS_RES;
        public NobleTaskBean taskBean;

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return PROTOCOL_ID;
        }

        @Override
        public void encode(ProtoPacket packet) {

        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBuffer());
            String json = reader.readString();
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Every key is read with optInt or optString, so a missing key yields 0 or ""
                    // rather than an exception; only a body that is not a JSON object reaches the
                    // catch.
                    taskBean = new NobleTaskBean();
                    taskBean.uid = jsonObject.optString("uid");
                    taskBean.startFlag = jsonObject.optInt("startFlag");
                    taskBean.nobleExists = jsonObject.optInt("nobleExists");
                    taskBean.level = jsonObject.optInt("level");
                    taskBean.treasureValue = jsonObject.optInt("treasureValue");
                    taskBean.levelTreasure = jsonObject.optInt("levelTreasure");
                    taskBean.levelMaxTreasure = jsonObject.optInt("levelMaxTreasure");
                    taskBean.drawLevel = jsonObject.optInt("drawLevel");
                    taskBean.dueTime = jsonObject.optString("dueTime");
                } catch (JSONException e) {
                    Logger2.error("NobleTaskProgressRep", "qrs NobleTaskProgressRep json error!", new Object[0]);
                }
            }
        }

    }


    /**
     * Outgoing request on SERVICE_INFO: encode writes uid and then extendInfo as a string map, and
     * decode leaves the object untouched.
     */
    public static class NobleTypeReq implements IEntProtocol {
        public static final Uint32 SERVICE_ID = NobleServiceIds.SERVICE_INFO;
        public static final Uint32 PROTOCOL_ID = NobleProtocolIds.TYPE_REQ;

        public Uint32 uid;
        /**
         * Starts as an empty map so encode always has a map to write even when the caller adds no
         * entries; uid has no default and is expected to be set first.
         */
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return PROTOCOL_ID;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setBuffer(writer.getBuffer());
        }

        @Override
        public void decode(ProtoPacket packet) {

        }

        /**
         * Text form for logs, showing the map and uid.
         */
        @Override
        public String toString() {
            return "NobleTypeReq{" +
                    "extendInfo=" + extendInfo +
                    ", uid=" + uid +
                    '}';
        }
    }

    /**
     * Received on SERVICE_INFO; the bean is created in the constructor so decode can assign its
     * fields directly.
     */
    public static class NobleTypeRes implements IEntProtocol {
        public static final Uint32 SERVICE_ID = NobleServiceIds.SERVICE_INFO;
        public static final Uint32 PROTOCOL_ID = NobleProtocolIds.TYPE_RES;

        public NobleTypeBean bean;

        public NobleTypeRes() {
            bean = new NobleTypeBean();
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return PROTOCOL_ID;
        }

        @Override
        public void encode(ProtoPacket packet) {

        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBuffer());
            // Four 32-bit fields in fixed order (result, uid, type, level) come before the
            // trailing string map; uid is widened to long while the others are taken as int.
            bean.result = reader.readUint32().intValue();
            bean.uid = reader.readUint32().longValue();
            bean.type = reader.readUint32().intValue();
            bean.level = reader.readUint32().intValue();
            bean.extendInfo = new HashMap<>();
            ProtoMapReader.readStringMap(reader, bean.extendInfo);
        }
    }


    /**
     * Outgoing request on SERVICE_INFO; same body layout as NobleTypeReq (uid, then string map)
     * under command id INFO_REQ.
     */
    public static class NobleInfoReq implements IEntProtocol {
        public static final Uint32 SERVICE_ID = NobleServiceIds.SERVICE_INFO;
        public static final Uint32 PROTOCOL_ID = NobleProtocolIds.INFO_REQ;

        public Uint32 uid;
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return PROTOCOL_ID;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setBuffer(writer.getBuffer());
        }

        @Override
        public void decode(ProtoPacket packet) {

        }

        @Override
        public String toString() {
            return "NobleInfoReq{" +
                    "extendInfo=" + extendInfo +
                    ", uid=" + uid +
                    '}';
        }
    }

    /**
     * Received on SERVICE_INFO; fills a NobleInfoBean from fixed fields and two maps, then lifts
     * known map keys into typed bean fields.
     */
    public static class NobleInfoNotify implements IEntProtocol {
        public static final Uint32 SERVICE_ID = NobleServiceIds.SERVICE_INFO;
        public static final Uint32 PROTOCOL_ID = NobleProtocolIds.INFO_NOTIFY;

        public NobleInfoBean bean;

        public NobleInfoNotify() {
            bean = new NobleInfoBean();
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return PROTOCOL_ID;
        }

        @Override
        public void encode(ProtoPacket packet) {

        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBuffer());

            // Fixed part in order: four 32-bit values (result, uid, type, level) and a 64-bit
            // asset.
            bean.result = reader.readUint32().intValue();
            bean.uid = reader.readUint32().longValue();
            bean.type = reader.readUint32().intValue();
            bean.level = reader.readUint32().intValue();
            bean.asset = reader.readUint64().longValue();
            bean.extendInfo = new HashMap<>();
            bean.upgradeInfo = new HashMap<>();
            // The number map precedes the string map in the packet; swapping these two reads would
            // misparse both.
            ProtoMapReader.readNumberMap(reader, bean.upgradeInfo);
            ProtoMapReader.readStringMap(reader, bean.extendInfo);
            // Each optional key is copied only when present, so an absent key leaves the bean
            // field at its prior value.
            if (bean.upgradeInfo.containsKey("next_type")) {
                bean.next_type = bean.upgradeInfo.get("next_type").intValue();
            }
            if (bean.upgradeInfo.containsKey("next_level")) {
                bean.next_level = bean.upgradeInfo.get("next_level").intValue();
            }
            if (bean.upgradeInfo.containsKey("next_asset")) {
                bean.next_asset = bean.upgradeInfo.get("next_asset").longValue();
            }
            if (bean.upgradeInfo.containsKey("notice")) {
                bean.notice = bean.upgradeInfo.get("notice").intValue();
            }
            // first_in is true only when the string parses to 1; "0", any other number or a
            // missing key gives false, e.g. "1" makes first_in_value 1 and first_in true.
            if (bean.extendInfo.containsKey("first_in")) {
                bean.first_in_value = StringUtil.parseInt(bean.extendInfo.get("first_in"));
                if (bean.first_in_value == 1) {
                    bean.first_in = true;
                } else {
                    bean.first_in = false;
                }
            } else {
                bean.first_in = false;
            }
            if (bean.upgradeInfo.containsKey("asset_get")) {
                bean.asset_get = bean.upgradeInfo.get("asset_get").intValue();
            }
            if (bean.upgradeInfo.containsKey("retain_num")) {
                // The retain_num key is stored in asset_threshold, so the field name differs from
                // the key.
                bean.asset_threshold = bean.upgradeInfo.get("retain_num").intValue();
            }
            if (bean.upgradeInfo.containsKey("expire_time")) {
                bean.expire_time = bean.upgradeInfo.get("expire_time").longValue();
            }
            // Taken from the string map, not the number map, and parsed with StringUtil.parseInt;
            // left unchanged when the key is absent.
            if (bean.extendInfo.containsKey("isOldNobleExpired")) {
                bean.isOldNobleExpired = StringUtil.parseInt(bean.extendInfo.get("isOldNobleExpired"));
            }
        }
    }

    /**
     * Received on SERVICE_INFO; decode reads notice_type, uid, type, level, a 64-bit asset and a
     * 32-bit rebate in that order, then a string map into a bean created by the constructor.
     */
    public static class NobleCommenBCNotify implements IEntProtocol {
        public static final Uint32 SERVICE_ID = NobleServiceIds.SERVICE_INFO;
        public static final Uint32 PROTOCOL_ID = NobleProtocolIds.COMMON_BC_NOTIFY;

        public NobleCommenBCBean bean;

        public NobleCommenBCNotify() {
            bean = new NobleCommenBCBean();
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return PROTOCOL_ID;
        }

        @Override
        public void encode(ProtoPacket packet) {

        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBuffer());
            bean.notice_type = reader.readUint32().intValue();
            bean.uid = reader.readUint32().longValue();
            bean.type = reader.readUint32().intValue();
            bean.level = reader.readUint32().intValue();
            bean.asset = reader.readUint64().longValue();
            // rebate is read as a 32-bit value widened to long, unlike asset just before it, which
            // is read as 64 bits.
            bean.rebate = reader.readUint32().longValue();

            bean.extendInfo = new HashMap<>();
            ProtoMapReader.readStringMap(reader,bean.extendInfo);
        }
    }


}
