// Stand-in for the media SDK's VideoViewerStatInfo event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

import java.util.Map;

public class VideoViewerStatInfo {
    public long uid;
    public Map<Integer, Integer> statMap;
    public Map<Long, Map<Integer, Integer>> streamMap;
    public Map<Long, Integer> rttMap;
    public Map<Long, Integer> statusMap;
    public Map<Long, Map<Integer, Integer>> viewerMap;
    /** Per stream (by stream key), the decode statistics by EncodeKeys.Stream key, as text. */
    public Map<String, Map<Integer, String>> streamStats;

    public VideoViewerStatInfo() {
    }

    public VideoViewerStatInfo(long uid, Map<Integer, Integer> statMap, Map<Long, Map<Integer, Integer>> streamMap, Map<Long, Integer> rttMap, Map<Long, Integer> statusMap, Map<Long, Map<Integer, Integer>> viewerMap, Map<String, Map<Integer, String>> streamStats) {
        this.uid = uid;
        this.statMap = statMap;
        this.streamMap = streamMap;
        this.rttMap = rttMap;
        this.statusMap = statusMap;
        this.viewerMap = viewerMap;
        this.streamStats = streamStats;
    }
}
