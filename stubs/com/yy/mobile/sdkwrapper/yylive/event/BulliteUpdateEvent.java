// Stand-in for the channel SDK's BulliteUpdateEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for a changed channel bulletin.
 */
public class BulliteUpdateEvent {
    private final String timestamp;

    public BulliteUpdateEvent(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
