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

    @Override
    public String toString() {
        return "MicTopInfo{uid=" + uid + ", name='" + name + "', speaking=" + speaking + '}';
    }

    public String defaultAnchorName;
    public String topMicName;
}
