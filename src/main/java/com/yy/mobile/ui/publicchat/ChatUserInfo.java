/*
 * Plain data holder for a chat user's nickname, uid, avatar, levels, badge, anchor flag and rank;
 * toString prints only nickname, uid and nobleLevel.
 */
package com.yy.mobile.ui.publicchat;

public class ChatUserInfo {

    public String nickname = "";
    public long uid;
    public String avatarUrl;
    public int nobleLevel = 0;
    public int badgeId;
    public boolean isAnchor;
    public int vipLevel;
    public int rank = 0;

    @Override
    public String toString() {
        return "{ nickname = " + nickname + ", uid = " + uid + " , nobleLevel = " + nobleLevel + " }.";
    }

}
