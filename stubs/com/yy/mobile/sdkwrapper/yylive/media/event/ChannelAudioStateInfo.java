// Stand-in for the host SDK's ChannelAudioStateInfo.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class ChannelAudioStateInfo {
}
