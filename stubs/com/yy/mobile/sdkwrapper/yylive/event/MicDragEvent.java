// Stand-in for the channel SDK's MicDragEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for a mic queue change of type 11.
 */
public class MicDragEvent extends MaixuEvent {
    private final long uid;
    private final long targetUid;

    public MicDragEvent(long topSid, long uid, long targetUid) {
        super(topSid, 11);
        this.uid = uid;
        this.targetUid = targetUid;
    }

    public long getUid() {
        return uid;
    }

    public long getTargetUid() {
        return targetUid;
    }
}
