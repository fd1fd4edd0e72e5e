package com.yy.mobile.ui.richtop.core;

/**
 * One row of a contribution rank.
 */
public class RichTopInfo {
    public long uid;
    public String nickname;
    public String avatarUrl;
    /** The host's preset face, when the user has no avatar. */
    public int portraitIndex;
    /** The contribution, as the server writes it. */
    public String count = "0";
    /** 1 for the anchor. */
    public int userType;
    public int nobleType;
    public int nobleLevel;
    public int tempNobleLevel;
    public int knightType;
    public int knightLevel;

    @Override
    public String toString() {
        return "RichTopInfo{uid=" + uid + ", nickname=" + nickname + ", count=" + count + ", userType=" + userType
                + ", nobleLevel=" + nobleLevel + '}';
    }
}
