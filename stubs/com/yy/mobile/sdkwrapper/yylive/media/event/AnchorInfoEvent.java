// Stand-in for the host SDK's AnchorInfoEvent.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class AnchorInfoEvent {
}
