package com.garvato.core;

/**
 * The URLs of the channel's web requests and pages, all under UrlSettings.DATA_BASE_URL.
 */
public class LinkUriProvider {
    private static final String BASE = UrlSettings.DATA_BASE_URL;

    public static final String BENCH_GAME_URL = BASE + "/web/benchGame";
    public static final String BROADCAST_GROUP_FILTER_URL = BASE + "/media/broadcastGroupFilter";
    public static final String CANCEL_LIVE_ROOM_URL = BASE + "/channel/cancelLiveRoom";
    public static final String CHANNEL_WORDS_URL = BASE + "/channel/words";
    public static final String LIVE_ROOM_SETTING_URL = BASE + "/channel/liveRoomSetting";
    public static final String MEDIA_CONFIG_URL = BASE + "/media/config";
    public static final String NET_PROMPT_MODE_URL = BASE + "/media/netPromptMode";
    public static final String NEXT_LIVE_INFO_URL = BASE + "/channel/nextLiveInfo";
    public static final String OFFLINE_RECOMMEND_URL = BASE + "/channel/offlineRecommend";
    public static final String PAOSAO_URL = BASE + "/web/paosao";
    public static final String RP_INFO_URL = BASE + "/web/rpInfo";
    public static final String SHAKE2_CONFIG_URL = BASE + "/shake2/config";
    public static final String SHAKE2_RECOMMEND_URL = BASE + "/shake2/recommend";
    public static final String SHAKE2_SEARCH_URL = BASE + "/shake2/search";
    public static final String SHAKE2_TREND_URL = BASE + "/shake2/trend";
    public static final String SIGN_IN_RECORDS_ANCHOR_URL = BASE + "/signin/anchorRecords";
    public static final String SIGN_IN_RECORDS_URL = BASE + "/signin/records";
    public static final String SUPERVISION_STATISTICS_URL = BASE + "/statistics/supervision";
}
