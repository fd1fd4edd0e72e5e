// Stand-in for the host SDK's ForwardStatusInfo.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class ForwardStatusInfo {
}
