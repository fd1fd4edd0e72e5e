package com.garvato.core;

import com.yy.mobile.EventBus;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;

/**
 * The channel SDK's events, on one bus: the SDK posts them through getEventHandler(), and the cores register
 * for them by event class on getLiveCfz().
 */
public class LiveCfzHolder {
    private static final EventBus liveCfz = EventBus.newInstance(128, "LiveCfz");
    private static final YyLiveSdk.EventHandler eventHandler = new YyLiveSdk.EventHandler() {
        @Override
        public void onEvent(Object event) {
            liveCfz.post(event);
        }
    };

    public static EventBus getLiveCfz() {
        return liveCfz;
    }

    public static YyLiveSdk.EventHandler getEventHandler() {
        return eventHandler;
    }
}
