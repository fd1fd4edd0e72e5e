// Stand-in for the media SDK's PublisherStatInfo event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

import java.util.Map;

public class PublisherStatInfo {
    public long uid;
    public Map<Integer, Integer> statMap;
    public Map<Long, Map<Integer, Integer>> streamMap;

    public PublisherStatInfo() {
    }

    public PublisherStatInfo(long uid, Map<Integer, Integer> statMap, Map<Long, Map<Integer, Integer>> streamMap) {
        this.uid = uid;
        this.statMap = statMap;
        this.streamMap = streamMap;
    }
}
