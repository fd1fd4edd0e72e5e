package com.yy.live.gift;

import com.yy.mobile.liveapi.gift.IGiftServiceApi;

/**
 * What the room's gift icon shows now, for the pieces laid out around it.
 */
public class GiftIconHolder {
    /** The gift icon's look (plain gift, PK gift, PK first charge). */
    public static IGiftServiceApi.GiftIconState currentState = IGiftServiceApi.GiftIconState.gift;
    /** True while a revenue activity tag shows beside the icon. */
    public static boolean revenueVisible;
}
