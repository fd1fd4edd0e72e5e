// Stand-in for the host SDK's FlvHttpStatusEvent.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class FlvHttpStatusEvent {
}
