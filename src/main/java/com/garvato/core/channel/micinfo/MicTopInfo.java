package com.garvato.core.channel.micinfo;

import com.garvato.core.channel.audience.AudienceInfo;

/**
 * A user on the mic queue: uid, name once resolved, speaking state and profile badges.
 */
public class MicTopInfo extends AudienceInfo {
    public String name = "";
    public boolean nameResolved;
    public String nickname;
    public boolean speaking;
    public boolean isQueuing;
    public boolean isGameMic;

    /** One queue entry a user: the core finds a user's entry by a probe that holds the uid. */
    @Override
    public boolean equals(Object other) {
        return other instanceof MicTopInfo && ((MicTopInfo) other).uid == uid;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(uid);
    }

    @Override
    public String toString() {
        return "MicTopInfo{uid=" + uid + ", name='" + name + "', speaking=" + speaking + '}';
    }

    public String defaultAnchorName;
    public String topMicName;
}
