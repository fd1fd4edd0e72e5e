package com.yy.mobile.liveapi.message;

import android.util.SparseArray;
import android.util.SparseIntArray;

/**
 * 直播版协议所有tlv的读取
 */
public class TlvReader {
    public static final String EMPTY_TEXT = "";
    /**
     * 空编号
     */
    public static final int CODE_NONE = -1;
    /**
     * 协议的第一个tlv序号 [codeId-1]
     */
    public static final int CODE_1 = 1;
    /**
     * 协议的第二个tlv序号 [codeId-2]
     */
    public static final int CODE_2 = 2;
    /**
     * 协议的第三个tlv序号 [codeId-3]
     */
    public static final int CODE_3 = 3;
    /**
     * 协议的第四个tlv序号 [codeId-4]
     */
    public static final int CODE_4 = 4;
    /**
     * 协议的第五个tlv序号 [codeId-5]
     */
    public static final int CODE_5 = 5;
    /**
     * 直播间消息tlv的序号、额外附带的信息字段 [codeId-100]
     * 昵称 string
     * 直播间在线用户昵称
     */
    public static final int CODE_100 = 100;
    /**
     * 额外附带的信息字段
     * 正在进行的游戏id int
     * 直播间在线用户游戏id
     */
    public static final int CODE_101 = 101;
    /**
     * 额外附带的信息字段
     * uid int
     * 直播间在线用户uid
     */
    public static final int CODE_102 = 102;
    /**
     * 额外附带的信息字段
     * tlv extras string
     */
    public static final int CODE_103 = 103;
    /**
     * 额外附带的信息字段
     * tlv extras byte
     */
    public static final int CODE_104 = 104;
    /**
     * 额外附带的信息字段
     * 获得礼物数 int
     */
    public static final int CODE_105 = 105;
    /**
     * 额外附带的信息字段
     * 链接 string
     */
    public static final int CODE_106 = 106;
    /**
     * 额外附带的信息字段
     * 获得的虚拟币 int
     */
    public static final int CODE_107 = 107;
    /**
     * 协议解析所有的tlv
     * 装载int类型的tlv 按照二进制读取（DataInputStream - in.readInt()）
     */
    public SparseIntArray intValues;
    /**
     * 协议解析所有的tlv 二进制流
     * 装载byte类型的tlv 按照二进制读取 （in.read（））
     */
    public SparseArray<byte[]> bytesValues;
    /**
     * 将整型转换为无符号整型 int to long
     */
    private static long toUnsignedLong(int n) {
        // Keeps only the low 32 bits, so a negative int reads as its unsigned value. For example,
        // -1 becomes 4294967295.
        return n & 0xFFFFFFFFL;
    }
    /**
     * 通过codeId 获得int value
     * @param codeId 编号
     * @return -1或者具体值
     */
    public int getIntValue(int codeId) {
        // intValues is never created in this class and must be assigned first. An absent code
        // returns CODE_NONE (-1), which cannot be told apart from a stored -1.
        return intValues.get(codeId, CODE_NONE);
    }
    /**
     * 通过codeId 获得byte[] value
     * @param codeId 编号
     * @return EMPTY_TEXT（"".getBytes()）或者具体值
     */
    public byte[] getBytesValue(int codeId) {
        // bytesValues must be assigned first. An absent code yields a new array from EMPTY_TEXT on
        // each call. A stored array is returned itself, not a copy, so writing into it changes the
        // reader's data.
        return bytesValues.get(codeId, EMPTY_TEXT.getBytes());
    }
    /**
     * 获得无符号的值
     *
     * @return long
     */

    public long getUnsignedField1() {
        // Fields 1, 4 and 5 are read as unsigned, while the other codes stay signed. An absent
        // field here reads as 4294967295, not 0 or -1.
        return toUnsignedLong(getIntValue(CODE_1));
    }

    public long getUnsignedField4() {
        return toUnsignedLong(getIntValue(CODE_4));
    }

    public long getUnsignedField5() {
        return toUnsignedLong(getIntValue(CODE_5));
    }

}
