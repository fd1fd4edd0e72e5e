// Stand-in for the channel SDK's ChanTextEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

import android.util.SparseArray;

/**
 * The channel SDK's event for a public chat line of the joined channel.
 */
public class ChanTextEvent extends SessTextEvent {
    public ChanTextEvent(int eventType, long seq, long timestamp, long topSid, long subSid, long uid, String text, SparseArray<byte[]> extraInfo) {
        super(eventType, seq, timestamp, topSid, subSid, uid, text, extraInfo);
    }
}
