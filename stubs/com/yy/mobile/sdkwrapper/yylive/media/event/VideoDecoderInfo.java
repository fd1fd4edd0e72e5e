// Stand-in for the host SDK's VideoDecoderInfo.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class VideoDecoderInfo {
}
