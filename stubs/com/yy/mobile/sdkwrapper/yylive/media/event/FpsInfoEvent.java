// Stand-in for the host SDK's FpsInfoEvent.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class FpsInfoEvent {
}
