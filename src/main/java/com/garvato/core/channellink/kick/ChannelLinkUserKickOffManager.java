/*
 * Maps a template type, keyed by LinkChannelType ordinal, to the handler that runs on a kick-off.
 * registerDefaults fills it for three templates, and getKickOff returns the stored handler or a
 * base rejoin handler for types without one.
 */
package com.garvato.core.channellink.kick;

import android.util.SparseArray;

import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.pluginmanager.LinkChannelConstants;

public class ChannelLinkUserKickOffManager {
    private static SparseArray<ChannelLinkKickOff> kickOffListeners = new SparseArray<>();
    public static void registerKickOff(int templatesType, ChannelLinkKickOff channelLinkKickOff) {
        // A null handler is only logged, so an earlier handler for the type survives. A repeated
        // non-null put overwrites it.
        if (channelLinkKickOff == null) {
            Logger2.info("ChannelLinkUserKickOffManager", " register templatesType = " + templatesType + " channelLinkPrepare is null");
            return;
        }
        kickOffListeners.put(templatesType, channelLinkKickOff);
        Logger2.info("ChannelLinkUserKickOffManager", " register templatesType = " + templatesType + " channelLinkKickOff = " + channelLinkKickOff);
    }
    public static ChannelLinkKickOff getKickOff(int templatesType) {
        ChannelLinkKickOff channelLinkKickOff;
        // A missing key yields a new BaseChannelLinkKickOff on each call, and it is not cached.
        if (kickOffListeners.indexOfKey(templatesType) < 0 ) {
            Logger2.info("ChannelLinkUserKickOffManager", "templatesType = " + templatesType + " is no register ");
            channelLinkKickOff = new BaseChannelLinkKickOff();
        } else {
            channelLinkKickOff = kickOffListeners.get(templatesType);
        }
        return channelLinkKickOff;
    }

    /**
     * MOBILE_LIVE is left out here, so it takes the base fallback.
     */
    public static void registerDefaults() {
        registerKickOff(LinkChannelConstants.LinkChannelType.BASIC.ordinal(), new BaseChannelLinkKickOff());
        registerKickOff(LinkChannelConstants.LinkChannelType.ENTERTAINMENT.ordinal(), new EntertainmentChannelLinkKickOff());
        registerKickOff(LinkChannelConstants.LinkChannelType.MOBILE_LIVE_HOST.ordinal(), new MobileLiveHostChannelLinkKickOff());
    }
}
