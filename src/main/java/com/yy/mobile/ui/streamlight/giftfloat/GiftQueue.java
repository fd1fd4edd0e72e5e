package com.yy.mobile.ui.streamlight.giftfloat;

import com.garvato.core.gift.GiftContainer;

import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * The gifts waiting for the stream light: normal and level-two gifts merged by sender and type, level-one (props)
 * and level-three (big) gifts in order; the listener is told when gifts are queued.
 */
public abstract class GiftQueue {
    protected final LinkedHashMap<String, GiftContainer.GiftItem> normalGiftMap = new LinkedHashMap<>();
    protected final LinkedHashMap<String, GiftContainer.GiftItem> levelTwoGiftMap = new LinkedHashMap<>();
    protected final LinkedList<GiftContainer.GiftItem> levelOneQueue = new LinkedList<>();
    protected final LinkedList<GiftContainer.GiftItem> levelThreeQueue = new LinkedList<>();
    protected GiftContainer.GiftQueueListener queueListener;

    public LinkedHashMap<String, GiftContainer.GiftItem> getNormalGiftMap() {
        return normalGiftMap;
    }

    public LinkedHashMap<String, GiftContainer.GiftItem> getLevelGiftMap() {
        return levelTwoGiftMap;
    }

    /** The low-priority (level-one) gifts. */
    public LinkedList<GiftContainer.GiftItem> getGiftQueue() {
        return levelOneQueue;
    }

    /** The high-priority (level-three) gifts. */
    public LinkedList<GiftContainer.GiftItem> getComboQueue() {
        return levelThreeQueue;
    }

    /** Marks the merged gift of that key hidden or shown. */
    public abstract void setItemFlag(String key, boolean isLevelTwo, boolean isHidden);

    public abstract void removeItem(String key, boolean isLevelTwo);

    /** Sets the listener told of queued gifts. */
    public void setQueueListener(GiftContainer.GiftQueueListener queueListener) {
        this.queueListener = queueListener;
    }

    public void onResume() {
    }

    public abstract void onStop();
}
