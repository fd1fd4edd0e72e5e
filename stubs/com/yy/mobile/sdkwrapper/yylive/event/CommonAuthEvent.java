// Stand-in for the channel SDK's CommonAuthEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for an authorization notice.
 */
public class CommonAuthEvent {
    private final int result;

    public CommonAuthEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
