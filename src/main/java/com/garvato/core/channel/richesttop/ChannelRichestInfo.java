/*
 * One user in a channel's richest ranking; a user's identity here is the uid alone.
 */
package com.garvato.core.channel.richesttop;

/**
 * 富豪榜玩家信息
 */
public class ChannelRichestInfo {
    public long uid;        //uid
    /**
     * The empty defaults last only until handleRichestTopRsp assigns map values, which are null
     * when a key is missing.
     */
    public String name = "";//昵称
    public String portraitUrl = "";//头像url
    public int portraitIndex;//头像昵称索引
    public long contribution;//贡献值
    public int identity;//身份
    public int level;
    public int rank = 0;
    @Override
    public String toString() {
        return "ChannelRichestInfo{" +
                "uid=" + uid +
                ", name='" + name + '\'' +
                ", portraitUrl='" + portraitUrl + '\'' +
                ", portraitIndex=" + portraitIndex +
                ", contribution=" + contribution +
                ", identity=" + identity +
                ", level=" + level +
                '}';
    }

    /**
     * hashCode and equals both use only uid. Two entries with the same uid but different names or
     * contributions count as equal, so a HashSet keeps only one of them.
     */
    @Override
    public int hashCode() {
        return Long.valueOf(uid).hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChannelRichestInfo that = (ChannelRichestInfo) o;

        return uid == that.uid;
    }
}
