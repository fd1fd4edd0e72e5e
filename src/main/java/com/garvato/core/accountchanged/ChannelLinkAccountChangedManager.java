/*
 * Maps a template type to the handler that runs when the login account changes. Handlers are
 * registered under a LinkChannelType ordinal, usually through registerDefaults, and must be looked
 * up by the same ordinal, so reordering that enum changes the keys. Unknown types get a base
 * rejoin handler.
 */
package com.garvato.core.accountchanged;

import android.util.SparseArray;

import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.pluginmanager.LinkChannelConstants;

public class ChannelLinkAccountChangedManager {
    private static SparseArray<ChannelLinkAccountChanged> accountChangedListeners = new SparseArray<>();
    public static void registerAccountChanged(int templatesType, ChannelLinkAccountChanged channelLinkAccountChanged) {
        // A null handler is logged and ignored, and any earlier entry stays in place. A second
        // non-null handler for the same type replaces the first.
        if (channelLinkAccountChanged == null) {
            Logger2.info("ChannelLinkAccountChangedManager", " register templatesType = " + templatesType + " channelLinkPrepare is null");
            return;
        }
        accountChangedListeners.put(templatesType, channelLinkAccountChanged);
        Logger2.info("ChannelLinkAccountChangedManager", " register templatesType = " + templatesType + " channelLinkAccountChanged = " + channelLinkAccountChanged);
    }
    public static ChannelLinkAccountChanged getAccountChanged(int templatesType) {
        ChannelLinkAccountChanged channelLinkAccountChanged;
        // indexOfKey is below zero when the type has no entry. The fallback is created fresh on
        // each call and is never stored.
        if (accountChangedListeners.indexOfKey(templatesType) < 0 ) {
            Logger2.info("ChannelLinkAccountChangedManager", "templatesType = " + templatesType + " is no register ");
            channelLinkAccountChanged = new BaseChannelLinkAccountChanged();
        } else {
            channelLinkAccountChanged = accountChangedListeners.get(templatesType);
        }
        return channelLinkAccountChanged;
    }
    /**
     * MOBILE_LIVE gets no entry here, so lookups for it fall back to the base rejoin handler.
     */
    public static void registerDefaults() {
        registerAccountChanged(LinkChannelConstants.LinkChannelType.BASIC.ordinal(), new BaseChannelLinkAccountChanged());
        registerAccountChanged(LinkChannelConstants.LinkChannelType.ENTERTAINMENT.ordinal(), new EntertainmentChannelLinkAccountChanged());
        registerAccountChanged(LinkChannelConstants.LinkChannelType.MOBILE_LIVE_HOST.ordinal(), new MobileLiveHostAccountChanged());
    }
}
