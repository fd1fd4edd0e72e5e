// Stand-in for the channel SDK's MicDisableEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for a mic queue change of type 5.
 */
public class MicDisableEvent extends MaixuEvent {
    private final long admin;
    private final boolean disable;

    public MicDisableEvent(long topSid, long admin, boolean disable) {
        super(topSid, 5);
        this.admin = admin;
        this.disable = disable;
    }

    public long getAdmin() {
        return admin;
    }

    public boolean isDisable() {
        return disable;
    }
}
