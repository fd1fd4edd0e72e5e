// Stand-in for the media SDK's AnchorInfo2 event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

import java.util.Map;

public class AnchorInfo2 {
    public Map<Integer, Integer> anchorPosMap;
    public Map<Integer, Integer> liveQualityMap;

    public AnchorInfo2() {
    }

    public AnchorInfo2(Map<Integer, Integer> anchorPosMap, Map<Integer, Integer> liveQualityMap) {
        this.anchorPosMap = anchorPosMap;
        this.liveQualityMap = liveQualityMap;
    }
}
