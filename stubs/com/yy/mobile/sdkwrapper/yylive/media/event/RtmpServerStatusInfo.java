// Stand-in for the host SDK's RtmpServerStatusInfo.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class RtmpServerStatusInfo {
}
