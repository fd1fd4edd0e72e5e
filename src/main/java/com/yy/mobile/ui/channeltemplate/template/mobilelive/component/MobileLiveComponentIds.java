package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import java.util.HashMap;
import java.util.Map;

/**
 * Ids for the anchor room's components that have no container view of their own (the popups): small numbers,
 * which the component container recognises as holding no view.
 */
public class MobileLiveComponentIds {

    private static final String[] POPUP_COMPONENTS = {
            "MobileLiveAnchorAccentGiftComponnent",
            "MobileLiveAnchorSettingPopupComponent",
            "MicOnlineAnchorViewPagerComponent",
            "PrivateChatComponent",
            "MultiMicOrderComponent",
            "MicOrderComponent",
            "OnlineComponent",
            "MobileLiveSoundEffectComponent",
            "JsSupporttedComponent",
            "MobileLiveMusicComponent",
            "MobileLiveLocalMusicPopupComponent",
            "MobileLiveHotMusicComponent",
            "MobileLiveAnchorMusicListComponent",
            "MobileLiveSearchMusicComponent",
            "MobileLiveLianMaiApplyListComponent",
            "MobileLiveChangeQualityComponent",
            "MobileLiveFullScreenTipsComonent",
            "DoubleDeviceOpenLiveConnectionPanelComponent",
            "MobileLiveYiQiBoEntryComponent",
            "MobileLiveYiQiBoInvitePageComponent",
            "MobileLiveYiQiBoConnectingComponent",
            "MobileLiveYiQiBoAcceptComponent",
            "PluginCenterComponent",
            "SelectOpenLiveModeComponent",
            "MobileLiveFilterAndStickerComponent",
            "MobileLiveFilterSelectComponent",
            "NewMobileLiveStickerComponent",
            "MobileLiveArControllerComponent"
    };

    public static Map<String, Integer> getExtraComponentIds() {
        Map<String, Integer> ids = new HashMap<>();
        for (int i = 0; i < POPUP_COMPONENTS.length; i++) {
            ids.put(POPUP_COMPONENTS[i], i + 1);
        }
        return ids;
    }
}
