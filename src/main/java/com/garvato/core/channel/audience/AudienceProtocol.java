/*
 * Defines the wire format of the online audience query: a module id, request and reply command
 * ids, the keys of each user's key-value map, and the two message classes. registerProtocols hands
 * both message classes to ProtosMapper. The request only encodes and the reply only decodes. The
 * reply body may arrive plain or zlib-compressed, and both forms fill the same public fields that
 * AudienceCore reads after decode.
 */
package com.garvato.core.channel.audience;

import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class AudienceProtocol {

    public static void registerProtocols() {
        ProtosMapper.registerProtos(new Class[]{
            GetOnlineUserListReq.class,  // 查请求
            GetOnlineUserListRsp.class,  // 查响应
        });
    }

    public final static class AudienceModule {
        /**
         * Shared by both message classes; AudienceCore compares incoming protocols against it to
         * pick out replies.
         */
        public static final Uint32 MODULE_ID = new Uint32(0xc26);
    }

    public static class AudienceUri {
        public final static Uint32 GET_LIST_REQ_URI = new Uint32(313);
        public final static Uint32 GET_LIST_RSP_URI = new Uint32(314);
    }

    /**
     * Keys of the per-user maps in GetOnlineUserListRsp.userList. Every value is a string, and
     * numeric values are parsed by the reader of the map.
     */
    public static class AudienceInfoKey {
        public final static Uint32 KEY_UID = new Uint32(1);
        public final static Uint32 KEY_NICK_NAME = new Uint32(2);
        public final static Uint32 KEY_RESERVED_3 = new Uint32(3);
        public final static Uint32 KEY_ROLE = new Uint32(4);  // 观众角色
        public final static Uint32 KEY_LEVEL = new Uint32(5);
        public final static Uint32 KEY_SEX = new Uint32(6);
        public final static Uint32 KEY_AVATAR = new Uint32(7);
        public final static Uint32 KEY_EXTRA = new Uint32(8); // 附加信息
    }

    /**
     * 查询在线用户列表 请求
     */
    public static class GetOnlineUserListReq implements IEntProtocol {
        public static final Uint32 moduleId = AudienceModule.MODULE_ID;
        public static final Uint32 requestCommand = AudienceUri.GET_LIST_REQ_URI;

        /**
         * These are encoded in declaration order; offset is a row index, not a page number.
         */
        public Uint32 topCid = new Uint32(0);
        public Uint32 subCid = new Uint32(0);
        public Uint32 offset = new Uint32(0);
        public Uint32 size = new Uint32(0);
        /**
         * Sent as a string map; AudienceCore leaves it empty.
         */
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public Uint32 getServiceId() {
            return moduleId;
        }

        @Override
        public Uint32 getCommandId() {
            return requestCommand;
        }

        public void decode(ProtoPacket packet) {
            // 空实现
        }

        /**
         * Body layout is topCid, subCid, offset and size as uint32 values, followed by the
         * extendInfo string map.
         */
        public void encode(ProtoPacket packet) {
            ProtoWriter protoWriter = new ProtoWriter();
            protoWriter.writeUint32(topCid);
            protoWriter.writeUint32(subCid);
            protoWriter.writeUint32(offset);
            protoWriter.writeUint32(size);
            ProtoMapWriter.writeStringMap(protoWriter, extendInfo);
            packet.setBody(protoWriter.toBytes());
        }

        @Override
        public String toString() {
            return "GetOnlineUserListReqV2{" + "topCid=" + topCid + ", subCid=" + subCid + ", offset=" + offset + ", size=" + size + ", extendInfo=" + extendInfo + '}';
        }
    }


    /**
     * 查询在线用户列表 响应
     * 支持压缩的包体
     */
    public static class GetOnlineUserListRsp implements IEntProtocol {
        public static final Uint32 moduleId = AudienceModule.MODULE_ID;
        public static final Uint32 responseCommand = AudienceUri.GET_LIST_RSP_URI;

        /**
         * Only these two values are defined; AudienceCore treats anything other than END_FLAG_YES
         * as not at the end.
         */
        public static final Uint32 END_FLAG_YES = new Uint32(1); // 列表数据已到末尾
        public static final Uint32 END_FLAG_NO = new Uint32(2); // 列表数据还有后续部分


        public Uint32 result = new Uint32(0);
        public Uint32 topCid = new Uint32(0);
        public Uint32 subCid = new Uint32(0);
        public Uint32 offset = new Uint32(0);
        public Uint32 size = new Uint32(0);
        public Uint32 endFlag = new Uint32(0);
        /**
         * Filled in place by decode; each map describes one user, keyed by AudienceInfoKey.
         */
        public List<Map<Uint32, String>> userList = new ArrayList<>();
        public Map<String, String> extendInfo = new HashMap<String, String>();


        /**
         * Set during decode. Only 0 (plain) and 1 (compressed) are handled; any other value leaves
         * every other field at its default.
         */
        public Uint32 isCompressed = new Uint32(0);
        public Uint32 uncompressedSize = new Uint32(0);
        public byte[] compressedData = new byte[1];

        @Override
        public Uint32 getServiceId() {
            return moduleId;
        }

        @Override
        public Uint32 getCommandId() {
            return responseCommand;
        }

        public void encode(ProtoPacket packet) {
            // 空实现
        }

        /**
         * The first uint32 selects the body form. Both forms carry result, topCid, subCid, offset,
         * size, endFlag, the user map list and extendInfo in that order, so the two parsing
         * branches must stay in step.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader protoReader = new ProtoReader(packet.getBody());
            isCompressed = protoReader.readUint32();
            // If the reader yields null, the object keeps all its defaults, including an empty
            // userList.
            if (isCompressed == null) {
                if (!Logger2.isDebugDisabled()) {
                    Logger2.debug(this, "[sora] GetOnlineUserListRspV2 isCompressed == null");
                }
                return;
            } else {
                if (!Logger2.isDebugDisabled()) {
                    Logger2.debug(this, "[sora] GetOnlineUserListRspV2 isCompressed = " + isCompressed.intValue());
                }
            }

            if (isCompressed.intValue() == 0) {
                // Read errors are logged, not rethrown, so fields read before a failure keep their
                // values and the rest keep their defaults.
                try {
                    result = protoReader.readUint32();
                    topCid = protoReader.readUint32();
                    subCid = protoReader.readUint32();
                    offset = protoReader.readUint32();
                    size = protoReader.readUint32();
                    endFlag = protoReader.readUint32();
                    ProtoMapReader.readUint32StringMapList(protoReader, userList);
                    ProtoMapReader.readStringMap(protoReader, extendInfo);
                } catch (Throwable e) {
                    Logger2.logException(this, e);
                }
            } else if (isCompressed.intValue() == 1) {
                uncompressedSize = protoReader.readUint32();
                // A missing or non-positive size stops decoding before inflation, because the size
                // also caps the output buffer and the read loop.
                if (uncompressedSize == null || uncompressedSize.intValue() <= 0) {
                    Logger2.error(this, "GetOnlineUserListRspV2 size = " + uncompressedSize);
                    return;
                }
                compressedData = protoReader.readBytes();
                int expectedSize = uncompressedSize.intValue();
                // A default Inflater expects zlib-wrapped deflate data.
                Inflater inflater = new Inflater();
                InflaterInputStream gzin = new InflaterInputStream(
                        new ByteArrayInputStream(compressedData),
                        inflater,
                        Math.max(1, compressedData.length)); // buffer size 与压缩数据长度一致
                try {
                    // Initial capacity stays small: with expectedSize 10000 and 500 compressed
                    // bytes it starts at 500 and grows as needed.
                    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(expectedSize, Math.max(32, compressedData.length)));
                    // Each read asks for at most the bytes still expected, so no more than
                    // expectedSize bytes are ever taken. With 10000 expected, the reads request
                    // 8192 and then at most 1808.
                    byte[] buffer = new byte[Math.min(expectedSize, 8192)];
                    int total = 0;
                    int read;
                    while (total < expectedSize
                            && (read = gzin.read(buffer, 0, Math.min(buffer.length, expectedSize - total))) != -1) {
                        out.write(buffer, 0, read);
                        total += read;
                    }
                    // 不合理的情况，发生了数据解出来长度不等于压缩前长度的情况
                    if (expectedSize != total) {
                        Logger2.warn(this, "GetOnlineUserListRspV2 diff size = " + expectedSize + ", read = " + total);
                    } else {
                        if (!Logger2.isDebugDisabled()) {
                            Logger2.debug(this, "GetOnlineUserListRspV2 size = " + expectedSize);
                        }
                    }
                    // The inflated bytes hold the same layout as the plain branch, without the
                    // leading isCompressed field.
                    if (total > 0) {
                        ProtoReader pDecompressReader = new ProtoReader(out.toByteArray());
                        result = pDecompressReader.readUint32();
                        topCid = pDecompressReader.readUint32();
                        subCid = pDecompressReader.readUint32();
                        offset = pDecompressReader.readUint32();
                        size = pDecompressReader.readUint32();
                        endFlag = pDecompressReader.readUint32();
                        ProtoMapReader.readUint32StringMapList(pDecompressReader, userList);
                        ProtoMapReader.readStringMap(pDecompressReader, extendInfo);
                    }
                } catch (Throwable e) {
                    Logger2.logException(this, e);
                } finally {
                    // Closing the stream does not end an Inflater supplied by the caller, so end()
                    // is called separately to release its native resources.
                    try {
                        gzin.close();
                    } catch (Throwable e) {
                        Logger2.logException(this, e);
                    }
                    inflater.end();
                }
            }
        }


        @Override
        public String toString() {
            return "GetOnlineUserListRspV2{" +
                    "result=" + result +
                    ", topCid=" + topCid +
                    ", subCid=" + subCid +
                    ", offset=" + offset +
                    ", size=" + size +
                    ", endFlag=" + endFlag +
                    ", userList=" + userList +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }
}
