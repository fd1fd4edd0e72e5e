// Stand-in for the media SDK's VideoMetaDataInfo event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

import java.util.Map;

public class VideoMetaDataInfo {
    public long userGroupId;
    public long streamId;
    public long publishId;
    public Map<Integer, Integer> metaDatas;

    public VideoMetaDataInfo() {
    }

    public VideoMetaDataInfo(long userGroupId, long streamId, long publishId, Map<Integer, Integer> metaDatas) {
        this.userGroupId = userGroupId;
        this.streamId = streamId;
        this.publishId = publishId;
        this.metaDatas = metaDatas;
    }
}
