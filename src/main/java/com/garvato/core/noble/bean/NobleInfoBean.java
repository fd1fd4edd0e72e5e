/*
 * Mutable holder for a user's noble state and upgrade progress: current and next type, level and
 * asset, display values for progress, expiry time, upgrade data and an AnimationType marker. Every
 * field is public with no checks, so callers set and read them directly, and toString gives a
 * one-line dump for logs.
 */
package com.garvato.core.noble.bean;

import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.yyprotocol.core.Uint32;

import java.util.Map;

/**
 * 贵族升级的Bean类
 */
@DontProguardClass
public class NobleInfoBean {
    public int result;
    public long uid;

    public int type;
    //贵族等级
    public int level;
    public long asset;
    public int rebate;
    public int next_type;
    public int next_level;
    public long next_asset;

    public boolean first_in = false;
    public int first_in_value = 0;
    //显示的当前贵族，资产数
    public int asset_get;
    //显示的当前贵族需要达到的资产数目
    public int asset_threshold;

    public int notice;
    //标识是否播放图标动画
    public boolean needPlayIconEffect = false;
    public long upgradeValue;
    //到期时间
    public long expire_time;
    /**
     * Values are Uint32 wrappers from the protocol library rather than Java ints.
     */
    public Map<String, Uint32> upgradeInfo;
    //标识旧贵族是否已到期
    public int isOldNobleExpired;
    public Map<String, String> extendInfo;

    /**
     * Defaults to the NULL enum constant, not a null reference, so comparisons on it need no null
     * test.
     */
    public AnimationType animationType = AnimationType.NULL;

    @Override
    public String toString() {
        // Starts with animationType and leaves out result and isOldNobleExpired, so those two
        // never appear in the logged text.
        return "NobleInfoBean{" +
                "animationType=" + animationType +
                ", uid=" + uid +
                ", type=" + type +
                ", level=" + level +
                ", asset=" + asset +
                ", rebate=" + rebate +
                ", next_type=" + next_type +
                ", next_level=" + next_level +
                ", next_asset=" + next_asset +
                ", notice=" + notice +
                ", first_in=" + first_in +
                ", first_in_value=" + first_in_value +
                ", asset_get=" + asset_get +
                ", asset_threshold=" + asset_threshold +
                ", needPlayIconEffect=" + needPlayIconEffect +
                ", upgradeValue=" + upgradeValue +
                ", expire_time=" + expire_time +
                ", upgradeInfo=" + upgradeInfo +
                ", extendInfo=" + extendInfo +
                '}';
    }

    /**
     * NULL is the value animationType starts with.
     */
    public enum AnimationType {
        NULL,
        FIRST_IN,
        FIRST_ASSET,
        CAN_TONNOBLE, FIRST_NOBLE
    }
}
