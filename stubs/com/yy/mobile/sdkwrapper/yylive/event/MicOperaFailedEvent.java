// Stand-in for the channel SDK's MicOperaFailedEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for a mic queue change of type 23.
 */
public class MicOperaFailedEvent extends MaixuEvent {
    private final int cmd;
    private final int res;

    public MicOperaFailedEvent(long topSid, int cmd, int res) {
        super(topSid, 23);
        this.cmd = cmd;
        this.res = res;
    }

    public int getCmd() {
        return cmd;
    }

    public int getRes() {
        return res;
    }
}
