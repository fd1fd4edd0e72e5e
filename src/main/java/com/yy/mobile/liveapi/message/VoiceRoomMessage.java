package com.yy.mobile.liveapi.message;

import android.util.SparseArray;

import com.garvato.core.basechannel.MessageBase;

/**
 * 直播版协议 map解析msg
 */
public class VoiceRoomMessage extends MessageBase {

    /**
     * 全局错误码
     */
    public int resultCode;
    /**
     * Message types are protocol values compared by number, not an index. No constant uses 22 or
     * 33, so a new type takes an unused number and existing ones keep theirs.
     */
    public static final int MSG_TYPE_0 = 0;
    /**
     * 异常错误返回结果
     */
    public static final int MSG_TYPE_1 = 1;
    /**
     * 通道类
     */
    public static final int MSG_TYPE_2 = 2;
    /**
     * 管理员列表
     */
    public static final int MSG_TYPE_3 = 3;
    /**
     * 增加管理员
     */
    public static final int MSG_TYPE_4 = 4;
    /**
     * 删除管理员
     */
    public static final int MSG_TYPE_5 = 5;
    /**
     * 禁言列表
     */
    public static final int MSG_TYPE_6 = 6;
    /**
     * 禁言，踢人
     */
    public static final int MSG_TYPE_7 = 7;
    /**
     * 抽奖类
     */
    public static final int MSG_TYPE_8 = 8;
    /**
     * 游戏类
     */
    public static final int MSG_TYPE_9 = 9;
    /**
     *在线类
     */
    public static final int MSG_TYPE_10 = 10;
    /**
     * 文本聊天
     */
    public static final int MSG_TYPE_11 = 11;
    /**
     * 礼物聊天
     */
    public static final int MSG_TYPE_12 = 12;
    /**
     * 邀请用户上麦消息
     */
    public static final int MSG_TYPE_13 = 13;
    /**
     * 用户拒绝上麦邀请消息
     */
    public static final int MSG_TYPE_14 = 14;
    /**
     * 邀请用户下麦消息
     */
    public static final int MSG_TYPE_15 = 15;
    /**
     * 用户拒绝下麦邀请消息
     */
    public static final int MSG_TYPE_16 = 16;
    /**
     * 邀请上麦人员发生变化 添加
     */
    public static final int MSG_TYPE_17 = 17;
    /**
     * 邀请上麦人员发生变化 删除
     */
    public static final int MSG_TYPE_18 = 18;
    /**
     * 直播间内麦上的人员列表变动（字典）
     */
    public static final int MSG_TYPE_19 = 19;
    /**
     * 直播间麦序从无到有
     */
    public static final int MSG_TYPE_20 = 20;
    /**
     * 直播间麦序人数变动（单个）
     */
    public static final int MSG_TYPE_21 = 21;
    /**
     * 麦上人员变化（增加）
     */
    public static final int MSG_TYPE_23 = 23;
    /**
     * 麦上人员变化（删除）
     */
    public static final int MSG_TYPE_24 = 24;
    /**
     * 麦上人员变化（修改，比如静麦）
     */
    public static final int MSG_TYPE_25 = 25;
    /**
     * Listed in numeric order with the others. Its value is what identifies the type on the wire.
     */
    public static final int MSG_TYPE_26 = 26;
    /**
     * 抽奖中奖信息
     */
    public static final int MSG_TYPE_27 = 27;
    /**
     * 绑定淘宝按钮显示
     */
    public static final int MSG_TYPE_28 = 28;
    /**
     * 抽奖结束
     */
    public static final int MSG_TYPE_29 = 29;
    /**
     * 抽奖阶段切换
     */
    public static final int MSG_TYPE_30 = 30;
    /**
     * 游戏
     */
    public static final int MSG_TYPE_31 = 31;
    /**
     * 游戏入口
     */
    public static final int MSG_TYPE_32 = 32;
    /**
     * 游戏入口
     */
    public static final int MSG_TYPE_34 = 34;
    /**
     * The FLAG_ constants below are declared from 5 down to 1. Only the numbers matter when flags
     * are compared. The extras keys further down use the same numbers as TlvReader.CODE_100 to
     * CODE_107.
     */
    public static final String EMPTY_TEXT = "";
    /**
     * 广播消息 - 类型 - 全频道(游戏专用)
     */
    public static final int FLAG_5 = 5;
    /**
     * 广播消息 - 类型 - 全广播(聊天室)
     */
    public static final int FLAG_4 = 4;
    /**
     * 广播消息 - 类型 - 子频道
     */
    public static final int FLAG_3 = 3;
    /**
     * 广播消息 - 类型 - 私聊
     */
    public static final int FLAG_2 = 2;
    /**
     * 广播消息 - 类型 - 完全私聊
     */
    public static final int FLAG_1 = 1;
    /** 顶级业务 */
    public long sid;
    /** 子业务 */
    public long ssid;
    /** 时间戳 */
    public long timestamp;
    /**
     * 额外附带的信息
     * 编号 内容 类型
     * 100 昵称 String
     * 101 正在进行的游戏id int
     * 102 发送者uid int
     * 103 tlv extras string
     * 104 tlv extras byte
     * 105 获得礼物数 int
     * 106 链接 String
     * 107 获得的虚拟币 int
     */
    public SparseArray<byte[]> extras;

}
