/*
 * Maps an int template type to the MultiKickOffCase that reacts to a multi-kick in that kind of
 * channel. registerDefaults fills one shared static registry. get looks up a handler and falls
 * back to BaseMultiKickOffCase for keys never registered.
 */
package com.garvato.core.basechannel.multikick;

import android.util.SparseArray;

import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.pluginmanager.LinkChannelConstants;

public class MultiKickOffCaseManager {

    /**
     * Shared by the whole process; it holds one handler per template key.
     */
    private static SparseArray<MultiKickOffCase> caseRegistry = new SparseArray<>();

    public static void register(int templatesType, MultiKickOffCase channelLinkMultiKickOffCase) {
        if (channelLinkMultiKickOffCase == null) {
            Logger2.info("ChannelLinkMultiKickOffManager" , " register templatesType = " + templatesType +
                " channelLinkMultiKickOffCase is null");
        } else {
            // SparseArray.put replaces any handler already under this key, so the last
            // registration wins. A null handler was only logged above and leaves any earlier entry
            // in place.
            caseRegistry.put(templatesType, channelLinkMultiKickOffCase);
            Logger2.info("ChannelLinkMultiKickOffCaseManager" , " register templatesType = " + templatesType +
                " channelLinkMultiKickOffCase = " + channelLinkMultiKickOffCase);
        }
    }

    public static MultiKickOffCase get (int templatesType) {
        MultiKickOffCase channelLinkMultiKickOffCase = null;
        // indexOfKey separates unknown keys from known ones. An unknown key gets a new
        // BaseMultiKickOffCase on every call, and that handler is not stored.
        if (caseRegistry.indexOfKey(templatesType) < 0) {
            Logger2.info("ChannelLinkMultiKickOffCaseManager", "templatesType = " + templatesType + " is no register ");
            channelLinkMultiKickOffCase = new BaseMultiKickOffCase();
        } else {
            channelLinkMultiKickOffCase = caseRegistry.get(templatesType);
        }

        return channelLinkMultiKickOffCase;
    }

    /**
     * Keys are enum ordinals, so reordering LinkChannelType moves handlers to other numbers. Only
     * MOBILE_LIVE_HOST gets the variant that stays in the channel.
     */
    public static void registerDefaults() {
        MultiKickOffCaseManager.register(LinkChannelConstants.LinkChannelType.BASIC.ordinal(),
            new BaseMultiKickOffCase());
        MultiKickOffCaseManager.register(LinkChannelConstants.LinkChannelType.ENTERTAINMENT.ordinal(),
            new BaseMultiKickOffCase());
        MultiKickOffCaseManager.register(LinkChannelConstants.LinkChannelType.MOBILE_LIVE.ordinal(),
            new BaseMultiKickOffCase());
        MultiKickOffCaseManager.register(LinkChannelConstants.LinkChannelType.MOBILE_LIVE_HOST.ordinal(),
            new MobileLiveHostMultiKickOffCase());
    }
}
