// Stand-in for the host framework's user profile record.
package com.garvato.core.user;

/**
 * A user's public profile as the host's user core caches it.
 */
public class UserInfo {

    public enum OnlineState {
        Online,
        Invisible,
        Offline
    }

    public long userId;
    public String nickName = "";
    public Gender gender = Gender.Male;
    public int birthday;
    public int area;
    public int province;
    public int city;
    public String signature = "";
    public int iconIndex;
    public String iconUrl = "";
    public String iconUrl_100_100 = "";
    public String iconUrl_144_144 = "";
    public String iconUrl_640_640 = "";
    public String reserve1 = "";

    @Override
    public String toString() {
        return "UserInfo{userId=" + userId + ", nickName='" + nickName + "', gender=" + gender + ", iconIndex=" + iconIndex + '}';
    }

    public long topSid;
}
