// Stand-in for the host SDK's RtmpPublishStatusEvent.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class RtmpPublishStatusEvent {
}
