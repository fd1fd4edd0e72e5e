// Stand-in for the channel SDK's MicMuteEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for a mic queue change of type 12.
 */
public class MicMuteEvent extends MaixuEvent {
    private final long admin;
    private final boolean mute;
    private final int time;

    public MicMuteEvent(long topSid, long admin, boolean mute, int time) {
        super(topSid, 12);
        this.admin = admin;
        this.mute = mute;
        this.time = time;
    }

    public long getAdmin() {
        return admin;
    }

    public boolean isMute() {
        return mute;
    }

    public int getTime() {
        return time;
    }
}
