/*
 * Defines the incoming messages of bench service 2030: a list response, a single-user response and
 * an info push. registerProtocols hands these three packet classes to ProtosMapper. Each packet's
 * decode builds a ProtoReader over the packet bytes and pops fields in wire order. The shared user
 * record is read by BenchUserInfo and the seat list by BenchListInfo.
 */
package com.garvato.core.bench;

import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BenchProtocols {

    public static void registerProtocols() {
        // Only the three packet classes are registered; the two Marshallable records are read only
        // from inside them.
        ProtosMapper.register(new Class[]{BenchUserInfoRsp.class});
        ProtosMapper.register(new Class[]{BenchListRsp.class});
        ProtosMapper.register(new Class[]{BenchInfoPush.class});
    }

    public static final class BenchServiceType {
        public static final Uint32 benchServiceType = new Uint32(2030);
    }

    /**
     * Command ids within service 2030 are list response 10, single-user response 11 and info push
     * 12.
     */
    public static class BenchSubTypes {
        public static final Uint32 listSubType = new Uint32(10);
        public static final Uint32 userSubType = new Uint32(11);
        public static final Uint32 infoSubType = new Uint32(12);
    }

    public static class BenchUserInfo implements Marshallable {

        public Uint32 uid;
        public String nickName;
        public Uint32 benchPos;
        public boolean ifWin;
        public Uint32 sex;
        public Uint32 yyId;

        @Override
        public void marshall(ProtoWriter w) {
        }

        /**
         * Fields are popped in wire order, which differs from declaration order: the bool win flag
         * first, then bench position, uid, nickname, sex and yyId. Swapping any two pops misreads
         * every field after them.
         */
        @Override
        public void unmarshall(ProtoReader r) {
            this.ifWin = r.popBool();
            this.benchPos = r.popUint32();
            this.uid = r.popUint32();
            this.nickName = r.popString();
            this.sex = r.popUint32();
            this.yyId = r.popUint32();
        }

        @Override
        public String toString() {
            return " if_win=" + ifWin +
                    ", benchPos='" + benchPos + '\'' +
                    ", uid=" + uid +
                    ", nickName=" + nickName +
                    ", sex=" + sex +
                    ", yyId=" + yyId;
        }
    }

    public static class BenchListInfo implements Marshallable {

        public Uint32 type;
        public Uint32 count;
        public Uint32 total;
        public List<BenchUserInfo> seats = new ArrayList<BenchUserInfo>();

        @Override
        public void marshall(ProtoWriter w) {
        }

        /**
         * Three counters come before the seats, then readMarshallableList reads BenchUserInfo
         * records into seats. count is stored as read and is never checked against the number of
         * seats.
         */
        @Override
        public void unmarshall(ProtoReader r) {
            this.type = r.popUint32();
            this.count = r.popUint32();
            this.total = r.popUint32();
            ProtoMapReader.readMarshallableList(r, seats, BenchUserInfo.class);
        }
    }

    //bench info消息push
    public static class BenchInfoPush implements IEntProtocol {
        public static final Uint32 serviceType = BenchServiceType.benchServiceType;
        public static final Uint32 subType = BenchSubTypes.infoSubType;
        public BenchUserInfo userInfo = new BenchUserInfo();
        public Map<String, String> extendInfo = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return serviceType;
        }

        @Override
        public Uint32 getCommandId() {
            return subType;
        }

        @Override
        public void encode(ProtoPacket packet) {
        }

        @Override
        public void decode(ProtoPacket packet) {
            // A fresh reader covers the whole packet body. The user record is read first, and the
            // string map takes the bytes that follow it.
            ProtoReader pReader = new ProtoReader(packet.getBytes());
            userInfo.unmarshall(pReader);
            ProtoMapReader.readStringMap(pReader, extendInfo);
        }
    }

    //请求bench单个info消息res响应
    public static class BenchUserInfoRsp implements IEntProtocol {
        public static final Uint32 serviceType = BenchServiceType.benchServiceType;
        public static final Uint32 subType = BenchSubTypes.userSubType;
        public Uint32 uid = new Uint32(0);
        public BenchUserInfo userInfo = new BenchUserInfo();
        public Map<String, String> extendInfo = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return serviceType;
        }

        @Override
        public Uint32 getCommandId() {
            return subType;
        }

        @Override
        public void encode(ProtoPacket packet) {
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader pReader = new ProtoReader(packet.getBytes());
            // This leading uid is separate from userInfo.uid, which BenchUserInfo pops later
            // inside its own record.
            uid = pReader.popUint32();
            userInfo.unmarshall(pReader);
            ProtoMapReader.readStringMap(pReader, extendInfo);
        }
    }

    //请求bench list消息res响应
    public static class BenchListRsp implements IEntProtocol {
        public static final Uint32 serviceType = BenchServiceType.benchServiceType;
        public static final Uint32 subType = BenchSubTypes.listSubType;
        public BenchListInfo benchList = new BenchListInfo();
        /**
         * curCount and maxCount stay null until decode runs, unlike the uid in BenchUserInfoRsp,
         * which starts at 0.
         */
        public Uint32 curCount;
        public Uint32 maxCount;
        public Map<String, String> extendInfo = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return serviceType;
        }

        @Override
        public Uint32 getCommandId() {
            return subType;
        }

        @Override
        public void encode(ProtoPacket packet) {

        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader pReader = new ProtoReader(packet.getBytes());
            // The list record, with all its seats, must be consumed before the two counters and
            // the extension map that follow it.
            benchList.unmarshall(pReader);
            curCount = pReader.popUint32();
            maxCount = pReader.popUint32();
            ProtoMapReader.readStringMap(pReader, extendInfo);
        }

    }
}
