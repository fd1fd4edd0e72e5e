// Stand-in for the media SDK's RtmpMetaDataInfo event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

import java.util.Map;

public class RtmpMetaDataInfo {
    public Map<Integer, Integer> metaDatas;

    public RtmpMetaDataInfo() {
    }

    public RtmpMetaDataInfo(Map<Integer, Integer> metaDatas) {
        this.metaDatas = metaDatas;
    }
}
