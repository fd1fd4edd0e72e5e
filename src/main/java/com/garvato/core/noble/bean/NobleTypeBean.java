/*
 * Holder for a user's noble type and level, with a result code and a map of extra string values;
 * toString prints every field except result.
 */
package com.garvato.core.noble.bean;

import com.yy.mobile.util.DontProguardClass;

import java.util.Map;

@DontProguardClass
public class NobleTypeBean {
    public int result;
    public long uid;
    public int type;
    public int level;

    public Map<String, String> extendInfo;

    @Override
    public String toString() {
        return "NobleTypeBean{" +
                "uid=" + uid +
                ", type=" + type +
                ", level=" + level +
                ", extendInfo=" + extendInfo +
                '}';
    }
}
