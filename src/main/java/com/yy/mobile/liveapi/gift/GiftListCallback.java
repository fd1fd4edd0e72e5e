/*
 * Callback that receives loaded gift items plus a string extras map and returns a boolean.
 */
package com.yy.mobile.liveapi.gift;

import java.util.List;
import java.util.Map;

public interface GiftListCallback {
    boolean onGiftsLoaded(List<GiftItem> giftItemList, Map<String, String> extras);
}
