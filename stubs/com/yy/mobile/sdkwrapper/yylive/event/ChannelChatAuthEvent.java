// Stand-in for the channel SDK's ChannelChatAuthEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for the chat permission of the logged-in user.
 */
public class ChannelChatAuthEvent {
    private final int result;

    public ChannelChatAuthEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
