// Stand-in for the host SDK's NoVideoInfoEvent.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class NoVideoInfoEvent {
}
