// Stand-in for the host SDK's PublishStatusEvent.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class PublishStatusEvent {
}
