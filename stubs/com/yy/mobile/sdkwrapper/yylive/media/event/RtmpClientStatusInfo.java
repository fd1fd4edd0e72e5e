// Stand-in for the host SDK's RtmpClientStatusInfo.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class RtmpClientStatusInfo {
}
