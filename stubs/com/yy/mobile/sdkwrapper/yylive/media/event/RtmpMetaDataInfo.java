// Stand-in for the host SDK's RtmpMetaDataInfo.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class RtmpMetaDataInfo {
}
