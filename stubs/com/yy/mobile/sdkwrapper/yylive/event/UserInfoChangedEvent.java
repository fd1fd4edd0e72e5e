// Stand-in for the channel SDK's UserInfoChangedEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for a channel member's changed profile.
 */
public class UserInfoChangedEvent {
    private final long uid;
    private final String name;
    private final int gender;
    private final String sign;

    public UserInfoChangedEvent(long uid, String name, int gender, String sign) {
        this.uid = uid;
        this.name = name;
        this.gender = gender;
        this.sign = sign;
    }

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public int getGender() {
        return gender;
    }

    public String getSign() {
        return sign;
    }
}
