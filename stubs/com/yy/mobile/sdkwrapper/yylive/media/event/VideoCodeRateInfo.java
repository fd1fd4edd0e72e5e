// Stand-in for the media SDK's VideoCodeRateInfo event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

import java.util.Map;

public class VideoCodeRateInfo {
    public int codeRateType;
    public Map<Integer, Integer> codeRateMap;

    public VideoCodeRateInfo() {
    }

    public VideoCodeRateInfo(int codeRateType, Map<Integer, Integer> codeRateMap) {
        this.codeRateType = codeRateType;
        this.codeRateMap = codeRateMap;
    }
}
