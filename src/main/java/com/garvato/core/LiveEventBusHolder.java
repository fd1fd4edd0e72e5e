/*
 * Lazily creates one shared EventBus, built with 128 and "Live", on first request; synchronization
 * keeps concurrent first calls from creating two.
 */
package com.garvato.core;

import com.yy.mobile.EventBus;

/**
 * 直播 EventBus,首次使用时创建
 */
public class LiveEventBusHolder {
    private static EventBus liveEventBus = null;

    public static synchronized EventBus getLiveEventBus() {
        if (liveEventBus == null) {
            liveEventBus = EventBus.newInstance(128, "Live");
        }
        return liveEventBus;
    }
}
