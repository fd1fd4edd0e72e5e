package com.garvato.core.anchorlunmaiauth;

import com.garvato.core.IBaseCore;

/**
 * Whether an anchor may run the rotating mic (lun mai) in a channel.
 */
public interface AnchorLunMaiAuthCore2 extends IBaseCore {

    void requestAnchorLunMaiAuth(long uid, long tcid, long scid, boolean forceRequest);

    AnchorLunMaiAuthInfo getAnchorLunMaiAuth(long uid, long tcid, long scid);

    default AnchorLunMaiAuthInfo getAnchorLunMaiAuthInfo(long uid, long tcid, long scid) {
        return getAnchorLunMaiAuth(uid, tcid, scid);
    }

    default AnchorLunMaiAuthInfo getAuthInfo(long uid, long tcid, long scid) {
        return getAnchorLunMaiAuth(uid, tcid, scid);
    }
}
