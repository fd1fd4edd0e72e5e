package com.yy.mobile.ui.streamlight;

import com.yy.mobile.ui.streamlight.effectAnimation.StreamLightView;
import com.garvato.core.gift.GiftContainer;

/**
 * Implemented by StreamLightBase; addStreamLightView and hasPendingGift are left to its
 * subclasses.
 */
public interface StreamLightListener2 {
    void addStreamLightView(final StreamLightView streamLightView);

    void onAnimationEnd(int which);

    void onGiftQueueChanged();

    GiftContainer.GiftItem getCachedGift(String uniqueKey, boolean isLevel);// 从缓存中查询礼物

    boolean clearGiftCache(); // 清除礼物缓存

    void cacheGift(String uniqueKey, boolean isLevel, boolean shown); // 缓存指定key的礼物

    void removeGiftCache(String uniqueKey, boolean isLevel); // 移除指定key的礼物缓存

    boolean hasPendingGift();
}
