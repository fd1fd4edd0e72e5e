/*
 * Defines the four binary messages of one cross-channel PK gift feature, all under service id 9532
 * and told apart by command ids 1 to 4. GiftInfoReq is the only one that encodes: it writes the
 * top and sub channel ids and then a string map. GiftInfoRsp and the two notify classes only
 * decode, each reading a fixed sequence of Uint32 values and then a trailing string map from the
 * packet bytes. registerProtocols hands the four classes to ProtosMapper, and each class reports
 * its own service and command id through the IEntProtocol getters.
 */
package com.garvato.core.crosspk;

import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

public class CrossPkProtocols {
    /**
     * Registers the request, the response and both notifications in one call; a message class left
     * out of this list is not registered by this method.
     */
    public static void registerProtocols() {
        ProtosMapper.register(GiftInfoReq.class, GiftInfoRsp.class, LoserEfNotify.class, CrownEfNotify.class);
    }

    public static final class CrossPkServiceId {
        /**
         * The one service id shared by every message below, so changing it moves all four at once.
         */
        public static final Uint32 serviceId = new Uint32(9532);
    }

    /**
     * Command ids used by the classes below: 1 for the request, 2 for the response, 3 for the
     * crown effect notify and 4 for the loser effect notify. Each class takes a different value,
     * and together with the shared service id that pair is what sets one message apart from
     * another.
     */
    public static class CrossPkValues {
        public static final Uint32 valueOne = new Uint32(1);
        public static final Uint32 valueTwo = new Uint32(2);
        public static final Uint32 valueThree = new Uint32(3);
        public static final Uint32 valueFour = new Uint32(4);
    }

    public static class GiftInfoReq implements IEntProtocol {
        public static final Uint32 serviceId = CrossPkServiceId.serviceId;
        public static final Uint32 commandId = CrossPkValues.valueOne;
        // 频道id
        public Uint32 topChid;
        public Uint32 subChid;

        /**
         * Starts empty, so encode writes an empty map unless the caller adds entries first.
         */
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }

        /**
         * Fields are written by position: topChid, then subChid, then extendInfo as a string map.
         * The receiver reads them in the same order, so swapping or inserting a write shifts every
         * later field. The finished bytes replace the packet body through setBytes.
         */
        public void encode(ProtoPacket proto) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(topChid);
            writer.writeUint32(subChid);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            proto.setBytes(writer.toBytes());
        }

        /**
         * Left empty because this request is only built and sent here, never parsed.
         */
        public void decode(ProtoPacket proto) {
        }

        @Override
        public String toString() {
            // The log labels use names such as m_topChid and m_subChid rather than the field
            // names, so a search of the logs by field name will not match.
            return "PCrossPKArGiftInfoReq{" +
                    "m_topChid=" + topChid +
                    ", m_subChid=" + subChid +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }

    /**
     * 获取到得信息
     */
    public static class GiftInfoRsp implements IEntProtocol {
        public static final Uint32 serviceId = CrossPkServiceId.serviceId;
        public static final Uint32 commandId = CrossPkValues.valueTwo;

        public Uint32 result;
        // 跨频玩法状态
        public Uint32 mState;
        // 左侧频道id
        public Uint32 ltopcid;
        public Uint32 lsubcid;
        // 右侧频道id
        public Uint32 rtopcid;
        public Uint32 rsubcid;

        public Uint32 lgnum;
        public Uint32 rgnum;

        public Uint32 frozenSec;
        public Uint32 cfCfNum;
        public Uint32 cfCepNum;

        // 触发惩罚特效等级
        public Uint32 loserEfLvl;
        public Uint32 eraserNum;
        public Uint32 cfLenNum;

        // 皇冠礼物ID
        public Uint32 cfCrownGiftId;
        // 橡皮擦礼物ID
        public Uint32 cfEraserGiftId;

        /**
         * Filled by decode only after all sixteen Uint32 values have been read.
         */
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }

        /**
         * Left empty because this response is only parsed here, never built.
         */
        public void encode(ProtoPacket proto) {
        }

        /**
         * Reads sixteen Uint32 values strictly in field order and then the string map. Position is
         * the only thing tying a value to its field, so swapping the lgnum and rgnum reads would
         * silently swap their values, and dropping the lgnum read would put the value meant for it
         * into nothing and shift rgnum's bytes into lgnum.
         */
        public void decode(ProtoPacket proto) {
            ProtoReader reader = new ProtoReader(proto.getBytes());
            this.result = reader.readUint32();
            this.mState = reader.readUint32();
            this.ltopcid = reader.readUint32();
            this.lsubcid = reader.readUint32();
            this.rtopcid = reader.readUint32();
            this.rsubcid = reader.readUint32();
            this.lgnum = reader.readUint32();
            this.rgnum = reader.readUint32();
            this.frozenSec = reader.readUint32();
            this.cfCfNum = reader.readUint32();
            this.cfCepNum = reader.readUint32();
            this.loserEfLvl = reader.readUint32();
            this.eraserNum = reader.readUint32();
            this.cfLenNum = reader.readUint32();
            this.cfCrownGiftId = reader.readUint32();
            this.cfEraserGiftId = reader.readUint32();
            // The map comes last because it follows every fixed Uint32 value in the layout.
            // Entries are added to the map that was created when the object was constructed.
            ProtoMapReader.readStringMap(reader, this.extendInfo);
        }

        @Override
        public String toString() {
            return "PCrossPKArGiftInfoRsp{" +
                    ", result=" + result +
                    ", m_state=" + mState +
                    ", ltopcid=" + ltopcid +
                    ", lsubcid=" + lsubcid +
                    ", rtopcid=" + rtopcid +
                    ", rsubcid=" + rsubcid +
                    ", lgnum=" + lgnum +
                    ", rgnum=" + rgnum +
                    ", frozenSec=" + frozenSec +
                    ", cf_CFNUM=" + cfCfNum +
                    ", cf_CEPNUM=" + cfCepNum +
                    ", loserEfLvl=" + loserEfLvl +
                    ", eraserNum=" + eraserNum +
                    ", cf_LENNUM=" + cfLenNum +
                    ", cf_CROWNGIFTID=" + cfCrownGiftId +
                    ", cf_ERASERGIFTID=" + cfEraserGiftId +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }

    /**
     * 互动特效
     */
    public static class CrownEfNotify implements IEntProtocol {
        public static final Uint32 serviceId = CrossPkServiceId.serviceId;
        public static final Uint32 commandId = CrossPkValues.valueThree;

        public Uint32 mState;

        public Uint32 ltopcid;
        public Uint32 lsubcid;
        public Uint32 rtopcid;
        public Uint32 rsubcid;
        public Uint32 luid;
        public Uint32 ruid;
        public Uint32 lgnum;
        public Uint32 rgnum;
        public Uint32 frozenSec;
        public Uint32 cfCfNum;
        public Uint32 cfCepNum;
        public Uint32 crownEf;
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }

        /**
         * Left empty because this notification only arrives and is parsed here.
         */
        public void encode(ProtoPacket proto) {
        }

        /**
         * Reads thirteen Uint32 values and then the map. The layout differs from GiftInfoRsp even
         * where the field names match: there is no leading result, and luid and ruid sit between
         * the channel ids and lgnum. Check the positions before sharing any decode code between
         * the two classes.
         */
        public void decode(ProtoPacket proto) {
            ProtoReader reader = new ProtoReader(proto.getBytes());
            this.mState = reader.readUint32();
            this.ltopcid = reader.readUint32();
            this.lsubcid = reader.readUint32();
            this.rtopcid = reader.readUint32();
            this.rsubcid = reader.readUint32();
            this.luid = reader.readUint32();
            this.ruid = reader.readUint32();
            this.lgnum = reader.readUint32();
            this.rgnum = reader.readUint32();
            this.frozenSec = reader.readUint32();
            this.cfCfNum = reader.readUint32();
            this.cfCepNum = reader.readUint32();
            this.crownEf = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.extendInfo);
        }

        @Override
        public String toString() {
            return "PCrossPKArGiftCrownEFNotify{" +
                    "m_state=" + mState +
                    ", ltopcid=" + ltopcid +
                    ", lsubcid=" + lsubcid +
                    ", rtopcid=" + rtopcid +
                    ", rsubcid=" + rsubcid +
                    ", luid=" + luid +
                    ", ruid=" + ruid +
                    ", lgnum=" + lgnum +
                    ", rgnum=" + rgnum +
                    ", frozenSec=" + frozenSec +
                    ", cf_CFNUM=" + cfCfNum +
                    ", cf_CEPNUM=" + cfCepNum +
                    ", crownEf=" + crownEf +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }

    /**
     * 惩罚特效
     */
    public static class LoserEfNotify implements IEntProtocol {
        public static final Uint32 serviceId = CrossPkServiceId.serviceId;
        public static final Uint32 commandId = CrossPkValues.valueFour;

        public Uint32 mState;
        public Uint32 ltopcid;
        public Uint32 lsubcid;
        public Uint32 loserEfLvl;
        public Uint32 eraserNum;
        public Uint32 cfLenNum;
        public Uint32 loserEf;

        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }

        /**
         * Left empty because this notification only arrives and is parsed here.
         */
        public void encode(ProtoPacket proto) {
        }

        /**
         * Reads seven Uint32 values and then the map. Only the left channel ids are present, and
         * loserEfLvl, eraserNum and cfLenNum come directly after them, unlike their later
         * positions in GiftInfoRsp.
         */
        public void decode(ProtoPacket proto) {
            ProtoReader reader = new ProtoReader(proto.getBytes());
            this.mState = reader.readUint32();
            this.ltopcid = reader.readUint32();
            this.lsubcid = reader.readUint32();
            this.loserEfLvl = reader.readUint32();
            this.eraserNum = reader.readUint32();
            this.cfLenNum = reader.readUint32();
            this.loserEf = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.extendInfo);
        }

        @Override
        public String toString() {
            return "PCrossPKArGiftLoserEFNotify{" +
                    "m_state=" + mState +
                    ", ltopcid=" + ltopcid +
                    ", lsubcid=" + lsubcid +
                    ", loserEfLvl=" + loserEfLvl +
                    ", eraserNum=" + eraserNum +
                    ", cf_LENNUM=" + cfLenNum +
                    ", loserEf=" + loserEf +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }
}
