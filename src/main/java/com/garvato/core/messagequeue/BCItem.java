/*
 * Describes one broadcast: sender and receiver nicknames, counts, level, channel and type ids, and
 * a free-form extendInfo map. The constructor copies its arguments and derives subch from that
 * map.
 */
package com.garvato.core.messagequeue;

import android.text.TextUtils;

import java.util.Map;

public class BCItem extends BroadCastEntity {
    public String fromNick = "";
    public int type;
    public int num;
    public int comboNum;
    public int level;
    public long sid;
    public int bcType;
    public String toNick;
    public String desc;
    public Map<String, String> extendInfo;
    public long subch;  // 频道号，从extendInfo的subch解析
    public long senderUid;

    public BCItem(String fromNick, int type, int num, int comboNum, int level, long sid, int bcType,
                  String toNick, String desc, Map<String, String> extendInfo) {
        this.fromNick = fromNick;
        this.type = type;
        this.num = num;
        this.comboNum = comboNum;
        this.level = level;
        this.sid = sid;
        this.bcType = bcType;
        this.toNick = toNick;
        this.desc = desc;
        this.extendInfo = extendInfo;
        // subch stays 0 unless extendInfo holds a non-empty, digits-only "subch" value. For
        // example, "1234" gives 1234, while "12a" or "-5" leave 0. A digit string too large for a
        // long makes parseLong throw.
        this.subch = 0;
        if (extendInfo != null) {
            if (extendInfo.containsKey("subch")) {
                String subchStr = extendInfo.get("subch");
                if (!TextUtils.isEmpty(subchStr) && TextUtils.isDigitsOnly(subchStr)) {
                    this.subch = Long.parseLong(subchStr);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "BCItem { , time = " + time + ", fromNick = " + fromNick + ", type = " + type + ", num = " + num + ", comboNum = " + comboNum + ", level = " + level + ", sid = " + sid + ", bc_type = " + bcType + ", toNick = " + toNick + ", desc = " + desc + ", extendInfo = " + extendInfo + " }";
    }

}
