// Stand-in for the channel SDK's BulliteTimestampEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for the channel bulletin's timestamp.
 */
public class BulliteTimestampEvent {
    private final String timestamp;

    public BulliteTimestampEvent(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
