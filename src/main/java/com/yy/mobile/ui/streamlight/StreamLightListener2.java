package com.yy.mobile.ui.streamlight;

import com.yy.mobile.ui.streamlight.effectAnimation.StreamLightView;
import com.garvato.core.gift.GiftContainer;

/**
 * Implemented by StreamLightBase; setStreamLightClickListener and isPlayStreamLightInfoEnabled are left to its
 * subclasses.
 */
public interface StreamLightListener2 {
    void setStreamLightClickListener(final StreamLightView streamLightView);

    void onAnimationEnd(int which);

    void onGiftQueueChanged();

    GiftContainer.GiftItem getCachedGift(String uniqueKey, boolean isLevel);// 从缓存中查询礼物

    boolean clearGiftCache(); // 清除礼物缓存

    void setGiftHidden(String uniqueKey, boolean isLevel, boolean hidden); // 设置指定key的礼物是否隐藏

    void removeGiftCache(String uniqueKey, boolean isLevel); // 移除指定key的礼物缓存

    boolean isPlayStreamLightInfoEnabled();
}
