package com.garvato.core;

/**
 * The URLs of the plug-in's web requests and pages, all under UrlSettings.DATA_BASE_URL.
 */
public class UriProvider {
    private static final String BASE = UrlSettings.DATA_BASE_URL;

    public static final String ANCHOR_LIST_URL = BASE + "/mobile/anchorList";
    public static final String CHANNEL_APP_ID_CONFIG = BASE + "/channel/appIdConfig";
    public static final String CHANNEL_APP_ID_URL = BASE + "/channel/appId";
    public static final String CHANNEL_CHAT_CONFIG = BASE + "/channel/chatConfig";
    public static final String CHANNEL_CHAT_EXTRA_CONFIG = BASE + "/channel/chatExtraConfig";
    public static final String channelChatConfigUrl = CHANNEL_CHAT_CONFIG;
    public static final String CHANNEL_HELP_URL = BASE + "/web/channelHelp";
    public static final String CHANNEL_SHARE_TIPS_URI = BASE + "/mobile/shareTips";
    public static final String SHARE_TIPS_PARAM_URI = BASE + "/mobile/shareTipsParam";
    public static final String DECODER_URI = BASE + "/media/decoder";
    public static final String ENCODER_URI = BASE + "/media/encoder";
    public static final String DEFAULT_WEB_URL = BASE + "/web/index";
    public static final String GIFT_FUNCTION_SWITCH_URL = BASE + "/mobile/giftSwitch";
    public static final String HOT_MUSIC_URL = BASE + "/music/hot";
    public static final String SEARCH_MUSIC_URL = BASE + "/music/search";
    public static final String MOBILE_SWITCH_URL = BASE + "/mobile/switch";
    public static final String OFFICIAL_PROGRAM_INFO_URL = BASE + "/official/programInfo";
    public static final String PROGRAM_PREVIEW_URL = BASE + "/official/programPreview/";
    public static final String RESERVATION_URL = BASE + "/official/reservation";
    /** Appended to the photo host name by its caller. */
    public static final String PHOTO_UPLOAD_PATH_RESULT = "." + EnvUriSetting.getUriSetting().getDataDomain() + "/photo";
    public static final String PRICY_CONFIG_URL = BASE + "/mobile/pricyConfig";
    public static final String RULES_URL = BASE + "/web/rules";
    public static final String soundEffectListUrl = BASE + "/mobile/soundEffects";
    public static final String stickerListUrl = BASE + "/mobile/stickers";
    public static final String whiteListUri = BASE + "/media/whiteList";
}
