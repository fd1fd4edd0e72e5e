// Stand-in for the host SDK's DecoderInfoEvent.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class DecoderInfoEvent {
}
