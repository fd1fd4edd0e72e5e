/*
 * Exposes the gift container held by GiftCore as a GiftQueue for replay, so every map, queue, flag
 * and removal is delegated to that container instead of being kept here. The listener set here is
 * handed to the container, and resume clears it there again. setEnabled toggles whether the
 * container accepts events.
 */
package com.yy.mobile.ui.streamlight.giftfloat;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.gift.GiftContainer;
import com.garvato.core.gift.GiftCore;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class ReplayGiftFloatProxy extends GiftQueue {
    public ReplayGiftFloatProxy() {
    }

    @Override
    public LinkedHashMap<String, GiftContainer.GiftItem> getNormalGiftMap() {
        // The container's combo map serves as the normal map, and its pending map serves as the
        // level map.
        return ICoreManagerBase.getCore(GiftCore.class).getGiftContainer().getComboMap();
    }

    @Override
    public LinkedHashMap<String, GiftContainer.GiftItem> getLevelGiftMap() {
        return ICoreManagerBase.getCore(GiftCore.class).getGiftContainer().getPendingMap();
    }

    @Override
    public LinkedList<GiftContainer.GiftItem> getGiftQueue() {
        // The low-priority queue serves as the gift queue, and the high-priority queue as the
        // combo queue.
        return  ICoreManagerBase.getCore(GiftCore.class).getGiftContainer().getLowPriorityQueue();
    }

    @Override
    public LinkedList<GiftContainer.GiftItem> getComboQueue() {
        return ICoreManagerBase.getCore(GiftCore.class).getGiftContainer().getHighPriorityQueue();
    }

    @Override
    public void setItemFlag(String key, boolean isLevelTwo, boolean isHidden) {
        ICoreManagerBase.getCore(GiftCore.class).getGiftContainer().setHidden(key, isLevelTwo, isHidden);
    }

    @Override
    public void removeItem(String key, boolean isLevelTwo) {
        ICoreManagerBase.getCore(GiftCore.class).getGiftContainer().removePending(key, isLevelTwo);
    }

    public void setEnabled(boolean isEnabled) {
        ICoreManagerBase.getCore(GiftCore.class).getGiftContainer().setAcceptEvents(isEnabled);
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The base resume runs first, then the container's listener is cleared.
        ICoreManagerBase.getCore(GiftCore.class).getGiftContainer().clearListener();
    }

    /**
     * Adds a listener.
     */
    @Override
    public void setQueueListener(GiftContainer.GiftQueueListener queueListener) {
        super.setQueueListener(queueListener);
        // A null listener is stored in the base but is not passed to the container.
        if (queueListener != null) {
            (ICoreManagerBase.getCore(GiftCore.class)).getGiftContainer().setGiftListener(queueListener);
        }
    }

}
