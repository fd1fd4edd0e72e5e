// Stand-in for the channel SDK's MultiKickOffEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for the account being signed in elsewhere.
 */
public class MultiKickOffEvent {
    private final byte[] kickInfo;

    public MultiKickOffEvent(byte[] kickInfo) {
        this.kickInfo = kickInfo;
    }

    public byte[] getKickInfo() {
        return kickInfo;
    }
}
