/*
 * Session state for a mic link: session id, link details keyed by string, the current link, a lock
 * flag and a last-update time used to judge expiry; reset returns everything to its constructor
 * defaults.
 */
package com.garvato.core.lianmai;

import java.util.HashMap;

public class LianMaiSession extends LianMaiStateBase {

    public static final int TIMEOUT_MS = 5000;
    //timeout value

    public long sessionId;
    public boolean allowLink;
    public int linkCount;
    public HashMap<String, LianMaiInfo> linkInfos = new HashMap<String, LianMaiInfo>();
    public LianMaiInfo currentInfo;
    public long lastUpdateTime;
    public long tuorenUid;
    public boolean locked = false;


    public LianMaiSession() {
        allowLink = true;
    }


    /**
     * After reset lastUpdateTime is 0, so the session counts as expired until it is updated; one
     * updated at 1000 expires once now passes 6000.
     */
    public boolean isExpired() {
        long now = System.currentTimeMillis();
        return (now - lastUpdateTime > TIMEOUT_MS);
    }

    @Override
    public void reset() {
        super.reset();

        currentInfo = null;
        sessionId = 0;
        linkInfos.clear();
        allowLink = true;
        locked = false;
        linkCount = 0;
        tuorenUid = 0;
        lastUpdateTime = 0;
    }
}
