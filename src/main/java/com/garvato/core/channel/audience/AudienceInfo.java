package com.garvato.core.channel.audience;

/**
 * A member of the online audience: profile, role and whether the user follows them.
 */
public class AudienceInfo {
    public long uid;
    public long userId;
    public String nickName;
    public String avatar;
    public String avatarUrl;
    public String iconUrl;
    public String portrait;
    public int role;
    public int level;
    public int sex;
    public int extra;
    public int nobleLevel;
    public int seatIndex;
    public boolean followed;
    public boolean isFollowed;
    public boolean isSelected;

    /** Role 255 owns the channel; anchors are the owner and the vice owners (230). */
    public boolean isChannelOwner() {
        return role >= 255;
    }

    public boolean isAnchorRole() {
        return role >= 230;
    }

    public boolean isAnchor() {
        return isAnchorRole();
    }

    public boolean isSubscribed() {
        return isFollowed || followed;
    }

    @Override
    public String toString() {
        return "AudienceInfo{uid=" + uid + ", nickName='" + nickName + "', role=" + role + '}';
    }
}
