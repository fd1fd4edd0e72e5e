// Stand-in for the host framework's entertainment profile of a user.
package com.garvato.core.profile;

/**
 * A user's entertainment profile: anchor level, whether they are live and where.
 */
public class EntUserInfo {
    public long uid;
    public String nickName = "";
    public int gender;
    public int userType;
    public int anthorLv;
    public int isLiving;
    public long topSid;
    public long topId;
    public long subId;
    public int roomId;
    public long roomIdLong;
    public String signCh;
    public String signature;
    public String reserve1;
    public int iconIndex;
    public String iconUrl;
    public String iconUrl_100_100;

    @Override
    public String toString() {
        return "EntUserInfo{uid=" + uid + ", nickName='" + nickName + "', userType=" + userType + ", anthorLv=" + anthorLv + ", isLiving="
                + isLiving + '}';
    }
}
