// Stand-in for the host framework's base of channel session messages.
package com.garvato.core.basechannel;

/**
 * What every channel session message carries: its event type, sequence number and time.
 */
public class MessageBase {
    public int eventType;
    public long seq;
    public long timestamp;

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
