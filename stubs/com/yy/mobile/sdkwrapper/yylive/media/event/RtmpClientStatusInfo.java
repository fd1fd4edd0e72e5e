// Stand-in for the media SDK's RtmpClientStatusInfo event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

import java.util.Map;

public class RtmpClientStatusInfo {
    public long streamId;
    public int status;
    public Map<String, String> reason;
}
