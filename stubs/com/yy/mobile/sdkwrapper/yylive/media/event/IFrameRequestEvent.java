// Stand-in for the host SDK's IFrameRequestEvent.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public interface IFrameRequestEvent {
}
