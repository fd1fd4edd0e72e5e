// Stand-in for the channel SDK's OneChatEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for a private line to the logged-in user.
 */
public class OneChatEvent extends SessOneChatEvent {
    private final String context;

    public OneChatEvent(int eventType, long seq, long timestamp, long fromUid, long toUid, String text, String context) {
        super(eventType, seq, timestamp, fromUid, toUid, text);
        this.context = context;
    }

    public String getContext() {
        return context;
    }
}
