// Stand-in for the channel SDK's MultiKickEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

import java.util.List;

/**
 * The channel SDK's event for the user's other device taking over the channel.
 */
public class MultiKickEvent extends SessMultiKickEvent {
    public MultiKickEvent(int eventType, long seq, long timestamp, long adminUid, List<Long> kickedUids) {
        super(eventType, seq, timestamp, adminUid, kickedUids);
    }
}
