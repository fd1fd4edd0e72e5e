package com.yy.live.url;

import com.garvato.core.UrlSettings;

/**
 * Web pages the room opens (hour rank, noble pages, live show share).
 */
public class HourRankUrls {
    public static final String hourRankUrl = UrlSettings.DATA_BASE_URL + "/web/hourRank";
    public static final String NOBLE_CENTER_URL = UrlSettings.DATA_BASE_URL + "/web/noble/center";
    public static final String NOBLE_PAGE_URL = UrlSettings.DATA_BASE_URL + "/web/noble/page";
    public static final String NOBLE_OPEN_URL = UrlSettings.DATA_BASE_URL + "/web/noble/open";
    public static final String NOBLE_PRIVILEGE_URL = UrlSettings.DATA_BASE_URL + "/web/noble/privilege";
    public static final String TUAN_MEDAL_URL = UrlSettings.DATA_BASE_URL + "/web/paosao/medal";
    /** Followed by top mic uid "/" pid. */
    public static final String SHARE_URL_PHONE_LIVE_SHOW = UrlSettings.DATA_BASE_URL + "/share/mobileLive/";
}
