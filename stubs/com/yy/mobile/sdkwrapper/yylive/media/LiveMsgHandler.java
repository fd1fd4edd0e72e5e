// Stand-in for the media SDK's message handler: the engine's messages are posted to the given event bus on the handler's looper.
package com.yy.mobile.sdkwrapper.yylive.media;

import android.os.Handler;
import android.os.Looper;

import com.yy.mobile.EventBus;

public class LiveMsgHandler extends Handler {
    private final EventBus eventBus;

    public LiveMsgHandler(Looper looper, EventBus eventBus) {
        super(looper);
        this.eventBus = eventBus;
    }

    /** Delivers a media event (AudioVolumeInfo, VideoCodeRateInfo, ...) to the bus on this looper. */
    public void deliver(final Object event) {
        post(new Runnable() {
            @Override
            public void run() {
                eventBus.post(event);
            }
        });
    }
}
