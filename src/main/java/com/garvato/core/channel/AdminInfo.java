package com.garvato.core.channel;

import com.garvato.core.channel.audience.AudienceInfo;

/**
 * A channel admin: uid, name, gender and role, with the previous role while it changes.
 */
public class AdminInfo extends AudienceInfo {
    public long topSid;
    public long subSid;
    public String userName;
    public int gender;
    public int preRole;
    public boolean isChange;
    /** True once name and gender are known, so a role change can be announced. */
    public boolean updateRoleNameAndGender;

    /** Gender 1 is male, as the channel service sends it. */
    public boolean isMan() {
        return gender == 1;
    }

    @Override
    public String toString() {
        return "AdminInfo{uid=" + uid + ", userName='" + userName + "', gender=" + gender + ", role=" + role + ", preRole=" + preRole + '}';
    }
}
