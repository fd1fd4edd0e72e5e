// Stand-in for the host SDK's MediaSdkReadyEvent.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class MediaSdkReadyEvent {
}
