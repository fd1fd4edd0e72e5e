package com.garvato.core.channel.micinfo;

/**
 * A user on the mic queue: uid, name once resolved, speaking state and profile badges.
 */
public class MicTopInfo {
    public long uid;
    public long userId;
    public String name = "";
    public boolean nameResolved;
    public String micUserName;
    public String nickName;
    public String nickname;
    public boolean speaking;
    public boolean isQueuing;
    public boolean isGameMic;
    public boolean followed;
    public boolean isFollowed;
    public String avatar;
    public String avatarUrl;
    public String portrait;
    public int role;
    public int level;
    public int sex;
    public int extra;
    public int nobleLevel;

    @Override
    public String toString() {
        return "MicTopInfo{uid=" + uid + ", name='" + name + "', speaking=" + speaking + '}';
    }

    public String defaultAnchorName;
    public String topMicName;
}
