// Stand-in for the host framework's record of the channels the user entered lately.
package com.garvato.core.profile;

import com.garvato.core.channel.ChannelInfo;

import java.util.LinkedList;

public class LatestAccessPref {
    private static final int MAX = 20;
    private static final LatestAccessPref instance = new LatestAccessPref();
    private final LinkedList<Long> channels = new LinkedList<>();

    public static LatestAccessPref getInstance() {
        return instance;
    }

    /** Newest first, each top channel once, at most 20. */
    public synchronized void recordChannel(ChannelInfo info) {
        channels.remove(Long.valueOf(info.topSid));
        channels.addFirst(info.topSid);
        while (channels.size() > MAX) {
            channels.removeLast();
        }
    }
}
