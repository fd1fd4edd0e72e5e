// Stand-in for the social module's statistics report: logs the event (nothing is sent anywhere).
package com.yy.social.statistic;

import com.yy.mobile.util.log.Logger2;

public class SocialHiidoReport {

    public static void reportEvent(long uid, String eventId, String label) {
        Logger2.info("SocialHiidoReport", "uid=%d event=%s label=%s", uid, eventId, label);
    }
}
