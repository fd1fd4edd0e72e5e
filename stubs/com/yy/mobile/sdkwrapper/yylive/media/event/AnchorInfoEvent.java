// Stand-in for the media SDK's AnchorInfoEvent event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

import java.util.Map;

public class AnchorInfoEvent {
    public long uid;
    public long streamId;
    public long userGroupId;
    public Map<Integer, Integer> intDatas;
    public Map<Integer, String> strDatas;

    public AnchorInfoEvent() {
    }

    public AnchorInfoEvent(long uid, long streamId, long userGroupId, Map<Integer, Integer> intDatas, Map<Integer, String> strDatas) {
        this.uid = uid;
        this.streamId = streamId;
        this.userGroupId = userGroupId;
        this.intDatas = intDatas;
        this.strDatas = strDatas;
    }
}
