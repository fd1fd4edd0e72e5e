// Stand-in for the host SDK's VideoViewerLossInfo.
package com.yy.mobile.sdkwrapper.yylive.media.info;

import java.util.Map;

public class VideoViewerLossInfo {
    public Map<Integer, Integer> params;
}
