// Stand-in for the host SDK's ViewerLossEvent.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class ViewerLossEvent {
}
