// Stand-in for the channel SDK's SessVoiceRoomEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

import android.util.SparseArray;

/**
 * The channel SDK's event for a voice-room answer.
 */
public class SessVoiceRoomEvent {

    /** Extra fields of the answer, keyed by field number. */
    public static class Extras {
        private final SparseArray<byte[]> values = new SparseArray<>();

        public SparseArray<byte[]> getValues() {
            return values;
        }

        public byte[] getValue(int key) {
            return values.get(key);
        }
    }

    private final int eventType;
    private final long seq;
    private final long timestamp;
    private final long sid;
    private final long ssid;
    private final int resultCode;
    private final Extras extras;

    public SessVoiceRoomEvent(int eventType, long seq, long timestamp, long sid, long ssid, int resultCode, Extras extras) {
        this.eventType = eventType;
        this.seq = seq;
        this.timestamp = timestamp;
        this.sid = sid;
        this.ssid = ssid;
        this.resultCode = resultCode;
        this.extras = extras;
    }

    public int getEventType() {
        return eventType;
    }

    public long getSeq() {
        return seq;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getSid() {
        return sid;
    }

    public long getSsid() {
        return ssid;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Extras getExtras() {
        return extras;
    }
}
