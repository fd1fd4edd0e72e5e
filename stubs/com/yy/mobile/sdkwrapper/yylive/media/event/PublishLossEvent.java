// Stand-in for the host SDK's PublishLossEvent.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class PublishLossEvent {
}
