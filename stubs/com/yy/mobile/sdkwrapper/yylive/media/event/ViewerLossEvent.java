// Stand-in for the media SDK's ViewerLossEvent event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

import java.util.Map;

public class ViewerLossEvent {
    public Map<Integer, Integer> lossInfo;

    public ViewerLossEvent() {
    }

    public ViewerLossEvent(Map<Integer, Integer> lossInfo) {
        this.lossInfo = lossInfo;
    }
}
