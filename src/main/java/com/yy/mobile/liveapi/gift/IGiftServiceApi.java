package com.yy.mobile.liveapi.gift;

import android.app.Activity;
import java.util.List;
import java.util.Map;
import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

/**
 * Gift configs, listeners and the gift panel offered to the host through CoreApiManager.
 */
public abstract class IGiftServiceApi extends BaseApi {

    /** Which face the gift icon shows. */
    public enum GiftIconState {
        gift,
        pkgift,
        pkfirstcharge
    }

    public abstract void setGiftConfigs(List<? extends ExternalGiftConfig> list);

    public abstract void onReceiveEntProtocols(List<? extends EntProtocolProvider> list);

    public abstract void setFreeGiftConfigListener(GiftCondition listener);

    public abstract void setPaidGiftConfigListener(GiftListCallback callback);

    public abstract void setGiftListener(GiftInterceptor listener);

    public abstract void clearGiftListeners();

    public abstract List<ExternalFreeGiftConfig> getFreeGiftConfigs();

    public abstract List<ExternalPaidGiftConfig> getPaidGiftConfigs();

    public abstract List<ExternalPaidGiftConfig> getPaidGiftConfigs(String gameId);

    public abstract void clearGiftCache();

    public abstract void saveGiftData(Map<String, String> giftData, String appKey);

    public abstract boolean isGiftValid(String gameId);

    public abstract void onGiftIconStateChange(GiftIconState state);

    public abstract void reportGiftEvent(int type, long giftId, int users, int gold, Map<String, String> remarks);

    public abstract void consumeGift(String gameId);

    public abstract boolean isGiftAvailable(int gameId);

    public abstract void showGiftPanel(Activity activity);

    public abstract void showGiftAnimation();

    public abstract void hideGiftAnimation();
}
