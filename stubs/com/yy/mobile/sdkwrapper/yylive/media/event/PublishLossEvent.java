// Stand-in for the media SDK's PublishLossEvent event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

import java.util.Map;

public class PublishLossEvent {
    public Map<Integer, Integer> lossInfo;

    public PublishLossEvent() {
    }

    public PublishLossEvent(Map<Integer, Integer> lossInfo) {
        this.lossInfo = lossInfo;
    }
}
