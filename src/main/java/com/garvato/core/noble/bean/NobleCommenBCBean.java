/*
 * Plain data holder for a noble notice: public fields carry a notice type, user id, noble type,
 * level, total asset, rebate and a map of extra string values.
 */
package com.garvato.core.noble.bean;

import com.yy.mobile.util.DontProguardClass;

import java.util.Map;

@DontProguardClass
public class NobleCommenBCBean {
    public int notice_type;
    public long uid;
    //贵族类型
    public int type;
    //贵族等级
    public int level;
    //当前贵族总资产
    public long asset;
    //当前贵族的折扣
    public long rebate;

    public Map<String, String> extendInfo;


    @Override
    public String toString() {
        // Prints all seven fields in declaration order, so a logged instance shows every value,
        // including the extra map.
        return "NobleCommenBCBean{" +
                "notice_type=" + notice_type +
                ", uid=" + uid +
                ", type=" + type +
                ", level=" + level +
                ", asset=" + asset +
                ", rebate=" + rebate +
                ", extendInfo=" + extendInfo +
                '}';
    }


}
