// Stand-in for the host SDK's LowDelayModeEvent.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class LowDelayModeEvent {
}
