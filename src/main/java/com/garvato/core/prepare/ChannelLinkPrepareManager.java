/*
 * Maps a template type, keyed by LinkChannelType ordinal, to the preparation step run before a
 * channel join. Unlike the account and kick-off managers, its defaults cover MOBILE_LIVE too, four
 * templates in all. Unknown types fall back to the base preparation.
 */
package com.garvato.core.prepare;

import android.util.SparseArray;

import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.pluginmanager.LinkChannelConstants;
import com.garvato.core.channel.prepare.IChannelLinkPrepare;

public class ChannelLinkPrepareManager {
    private static SparseArray<IChannelLinkPrepare> prepares = new SparseArray<>();
    public static void registerPrepare(int templatesType, IChannelLinkPrepare channelLinkPrepare) {
        // A null step is logged and skipped, keeping any prior entry. Registering the same type
        // twice keeps only the later step.
        if (channelLinkPrepare == null) {
            Logger2.info("ChannelLinkPrepareManager", " register templatesType = " + templatesType + " channelLinkPrepare is null");
            return;
        }
        prepares.put(templatesType, channelLinkPrepare);
        Logger2.info("ChannelLinkPrepareManager", " register templatesType = " + templatesType + " channelLinkPrepare = " + channelLinkPrepare);
    }
    public static IChannelLinkPrepare getPrepare(int templatesType) {
        IChannelLinkPrepare channelLinkPrepare;
        // With no entry, a new BaseChannelLinkPrepare is returned on every call and never added to
        // the map.
        if (prepares.indexOfKey(templatesType) < 0 ) {
            Logger2.info("ChannelLinkPrepareManager", "templatesType = " + templatesType + " is no register ");
            channelLinkPrepare = new BaseChannelLinkPrepare();
        } else {
            channelLinkPrepare = prepares.get(templatesType);
        }
        return channelLinkPrepare;
    }

    /**
     * Ordinals must match the values callers pass to getPrepare.
     */
    public static void registerDefaults() {
        registerPrepare(LinkChannelConstants.LinkChannelType.BASIC.ordinal(), new BaseChannelLinkPrepare());
        registerPrepare(LinkChannelConstants.LinkChannelType.ENTERTAINMENT.ordinal(), new EntertainmentChannelLinkPrepare());
        registerPrepare(LinkChannelConstants.LinkChannelType.MOBILE_LIVE.ordinal(), new MobileLiveChannelLinkPrepare());
        registerPrepare(LinkChannelConstants.LinkChannelType.MOBILE_LIVE_HOST.ordinal(), new MobileLiveHostChannelLinkPrepare());
    }
}
